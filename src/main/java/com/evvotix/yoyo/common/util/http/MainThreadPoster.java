/*
 * Static helpers that run a Runnable either inline or through a Handler on the main looper,
 * creating that Handler lazily on first use.
 */
package com.evvotix.yoyo.common.util.http;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

  private static Handler mainHandler;

  private static Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  public static void runImmediately(Runnable r) {
    runMaybeOnMainThread(r, false);
  }

  /**
   * Always posts, even when called from the main thread.
   */
  public static void runDelayed(Runnable r, long millis) {
    getMainHandler().postDelayed(r, millis);
  }

  public static void runMaybeOnMainThread(Runnable r, boolean isRunOnMainThread) {
    if (r != null) {
      // A null Runnable is ignored. Posting happens only when main-thread delivery is asked for
      // and the caller is on another thread.
      if (isRunOnMainThread && !isOnMainThread()) {
        getMainHandler().post(r);
      } else {
        r.run();
      }
    }
  }

  public static void postOnMainThread(Runnable r) {
    runMaybeOnMainThread(r, true);
  }

  private static boolean isOnMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void runOrPostAtFront(Runnable r) {
    if (isOnMainThread()) {
      r.run();
    } else {
      // Posting at the front makes r run ahead of messages already queued on the main looper.
      getMainHandler().postAtFrontOfQueue(r);
    }
  }
}
