// Stand-in for the Netroid download library (obfuscated names as the app calls them): h.a = new request queue, here a pool of download threads.
package com.evvotix.yoyo.common.util.netroid;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class h {
    /** No disk cache is kept, so diskCache is not used. */
    public static Executor a(Context context, Object diskCache) {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "netroid-download");
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
