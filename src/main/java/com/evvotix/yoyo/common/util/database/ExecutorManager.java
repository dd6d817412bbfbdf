/*
 * Runs background tasks on two fixed-size thread pools, a db pool and a main pool, each built by
 * createExecutor with its own thread priority and name prefix. getInstance lazily creates the
 * single shared instance, and its constructor builds both pools. submitDbRun and submitMainRun
 * each rebuild their pool if it was shut down, bump a static submission counter, log it with the
 * caller's label and hand the TaskRunnable to that pool. NamedThreadFactory names every pool
 * thread, makes it non-daemon and sets its priority.
 */
package com.evvotix.yoyo.common.util.database;

import com.evvotix.yoyo.common.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorManager {

    public static final String LOG_TAG = "liyao";
    /**
     * Core and maximum sizes are both set from these values, so at most 3 main threads and 2 db
     * threads run at once.
     */
    private static final int MAIN_POOL_SIZE = 3;
    private static final int DB_POOL_SIZE = 2;

    private static ExecutorManager instance = null;


    /**
     * NORM_PRIORITY is 5, so main threads run at 9 and db threads at 4; both are inside Thread's 1
     * to 10 range.
     */
    private final int mainThreadPriority = Thread.NORM_PRIORITY + 4;
    private final int dbThreadPriority = Thread.NORM_PRIORITY - 1;
    /**
     * Fixed at FIFO, so createExecutor builds a LinkedBlockingQueue and waiting tasks start in
     * submission order.
     */
    private final QueueMode queueMode = QueueMode.FIFO;

    private Executor dbExecutor;
    private Executor mainExecutor;

    /**
     * Shared static counters that are used only to number the submit log lines.
     */
    public static int dbPostIndex = 0;
    public static int mainPostIndex = 0;
    private enum QueueMode {
        FIFO,
        LIFO
    }


    /**
     * ThreadPoolExecutor enqueues with offer and its workers take from the head. Pushing onto the
     * head therefore makes the newest waiting task run first.
     */
    private static class LifoDeque<T> extends LinkedBlockingDeque<T> {

        private static final long serialVersionUID = -4114786347960826192L;

        @Override
        public boolean offer(T e) {
            return super.offerFirst(e);
        }

        @Override
        public T remove() {
            return super.removeFirst();
        }
    }

    private ExecutorManager() {

        if (dbExecutor == null) {
            dbExecutor = createExecutor("hao123DBThread", DB_POOL_SIZE, dbThreadPriority,
                    queueMode);
        }
        if (mainExecutor == null) {
            mainExecutor = createExecutor("hao123MainThread", MAIN_POOL_SIZE,
                mainThreadPriority, queueMode);
        }
    }

    /**
     * Locking on the class makes concurrent first calls construct only one instance.
     */
    public static ExecutorManager getInstance() {
        synchronized (ExecutorManager.class) {
            if (instance == null) {
                instance = new ExecutorManager();
            }
            return instance;
        }
    }

    private static Executor createExecutor(String namePrefix, int poolSize,
                                           final int priority, QueueMode mode) {

        final BlockingQueue<Runnable> queue = mode == QueueMode.FIFO ? new LinkedBlockingQueue<Runnable>() : new LifoDeque<Runnable>();

        // Core equals max and the queue is unbounded, so the pool never grows past poolSize and
        // execute does not reject for lack of room. Surplus tasks wait in the queue.
        return new ThreadPoolExecutor(poolSize, poolSize, 0L,
                TimeUnit.MILLISECONDS,
                queue,
                new NamedThreadFactory(namePrefix,  priority));

    }

    /**
     * label is only written to the log.
     */
    public void submitDbRun(TaskRunnable task, String label){

        // The cast holds because createExecutor returns a ThreadPoolExecutor. A shut-down pool
        // would reject the task, so a fresh pool replaces it first.
        if (dbExecutor == null || ((ExecutorService)dbExecutor).isShutdown()) {
            dbExecutor = createExecutor("hao123DBThread", DB_POOL_SIZE, dbThreadPriority, queueMode);
        }
        dbPostIndex ++;
        Logger.debug(LOG_TAG, "========= submitDBRun postIndex : " + dbPostIndex + ", value: " + label);
        dbExecutor.execute(task);

    }

    public void submitMainRun(TaskRunnable task, String label){

        if (mainExecutor == null || ((ExecutorService)mainExecutor).isShutdown()) {
            mainExecutor = createExecutor("hao123MainThread", MAIN_POOL_SIZE, mainThreadPriority, queueMode);
        }
        mainPostIndex ++;
        Logger.debug(LOG_TAG, "========= submitMainRun postIndex : "  + mainPostIndex +", value: " + label);
        mainExecutor.execute(task);

    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * This counter is shared by every factory, so each pool gets its own number. For example,
         * the first getInstance builds the db pool first, giving "-pool-1-thread-", then the main
         * pool gets pool-2; a pool rebuilt after shutdown gets pool-3.
         */
        private static final AtomicInteger THREAD_POOL_COUNTER = new AtomicInteger(1);
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final String namePrefix;
        private final int priority;

        public NamedThreadFactory(String name, int priority) {
            this.priority = priority;

            SecurityManager s = System.getSecurityManager();
            threadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();

            namePrefix = name + "-pool-" + THREAD_POOL_COUNTER.getAndIncrement() + "-thread-";
            Logger.debug(LOG_TAG, "HttpThreadFactory namePrefix: " + namePrefix);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the platform default. Thread numbers start at 1 per factory,
            // so the second db thread ends in "-pool-1-thread-2".
            Thread thread = new Thread(threadGroup, runnable, namePrefix
                    + threadCounter.getAndIncrement(), 0);
            // A new thread inherits daemon status from the thread that creates it, so this forces
            // pool threads to be non-daemon either way.
            if (thread.isDaemon()){
                thread.setDaemon(false);
            }
            Logger.debug(LOG_TAG, "newThread ---------- : " + thread.getName());
            // Thread.setPriority caps the value at the thread group's maximum priority.
            thread.setPriority(priority);
            return thread;
        }
    }

}
