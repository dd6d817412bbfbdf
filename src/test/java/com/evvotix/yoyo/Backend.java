package com.evvotix.yoyo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.common.util.database.PreferenceStore;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.YoyoServer;

/**
 * Test helper: the backend replacement on a free loopback port with the app pointed at it, and a wait for
 * replies that arrive on other threads. Call {@link #start()} in @Before.
 */
public final class Backend {

    private static YoyoServer server;

    private Backend() {
    }

    /** Starts the server once per sandbox, points the base URLs at it and drops stores bound to an earlier test's app. */
    public static YoyoServer start() {
        if (server == null) {
            server = YoyoServer.start(0);
        }
        System.setProperty("yoyo.server", server.baseUrl());
        AppSettings.baseUrlString = AppSettings.baseUrl = AppSettings.API_URL = AppSettings.BASE_URL =
                AppSettings.HOST = server.baseUrl();
        clear(SharedPrefsCache.class, "instance");
        clear(PreferenceStore.class, "instance");
        clear(PreferenceStore.class, "database");
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
