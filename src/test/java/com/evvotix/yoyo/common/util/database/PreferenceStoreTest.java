/*
 * Checks PreferenceStore's key-value table and ExecutorManager's two pools. A key written through
 * the store and then through Session's wrapper ends as a single kv row that holds the latest
 * value, and a missing key returns the given default. The second test submits one task to each
 * pool and waits on a latch to learn which threads ran them.
 */
package com.evvotix.yoyo.common.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void aKeyHoldsOneRowWithItsLatestValue() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.put("k", "v");
        Session.getPreferenceStore().putString("k", "w");
        // The second write replaced the value instead of adding a row, which the row count below
        // confirms.
        assertEquals("w", store.queryValue("k"));
        assertEquals("w", Session.getPreferenceStore().getString("k"));
        assertEquals("d", store.getOrDefault("none", "d"));
        // A raw query on table kv by column k finds exactly one row. The cursor is closed
        // afterwards.
        Cursor rows = store.selectData("select * from kv where k=?", new String[]{"k"});
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void tasksRunOnTheirPoolsThreads() throws Exception {
        // The latch counts one per task, and the 5-second await fails if either pool never runs
        // its task.
        final CountDownLatch done = new CountDownLatch(2);
        final String[] threads = new String[2];
        ExecutorManager.getInstance().submitDbRun(new TaskRunnable() {
            @Override
            public void run() {
                threads[0] = Thread.currentThread().getName();
                done.countDown();
            }
        }, "db");
        ExecutorManager.getInstance().submitMainRun(new TaskRunnable() {
            @Override
            public void run() {
                threads[1] = Thread.currentThread().getName();
                done.countDown();
            }
        }, "main");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The thread-name prefix shows which pool ran each task, and the actual name is the
        // failure message.
        assertTrue(threads[0], threads[0].startsWith("hao123DBThread-pool-"));
        assertTrue(threads[1], threads[1].startsWith("hao123MainThread-pool-"));
    }
}
