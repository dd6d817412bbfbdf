/*
 * No-op Runnable type that ExecutorManager's submit methods take as tasks.
 */
package com.evvotix.yoyo.common.util.database;

public class TaskRunnable implements Runnable {
    private static String TAG = "ThreadRunnable";

    @Override
    public void run() {
    }
}
