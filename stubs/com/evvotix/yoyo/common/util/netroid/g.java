// Stand-in for the Netroid download library: g = a request's listener, called on the main thread.
package com.evvotix.yoyo.common.util.netroid;

public abstract class g<T> {
    /** Started. */
    public abstract void a();

    /** Progress; total is -1 when the server gives no length. */
    public abstract void a(long total, long current);

    public abstract void a(i error);

    public abstract void a(T result);

    /** Cancelled. */
    public abstract void b();
}
