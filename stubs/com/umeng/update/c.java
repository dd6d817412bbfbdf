// Stands in for the Umeng update agent (obfuscated as c): there is no update server, so every check reports "no update" (state 1) with the installed version.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class c {

    private static d listener;

    public static void a(d updateListener) {
        listener = updateListener;
    }

    public static void b(boolean enabled) {
    }

    public static void d(boolean enabled) {
    }

    public static void b(Context context) {
        check(context);
    }

    public static void c(Context context) {
        check(context);
    }

    /** Answers on the main thread after the caller returns, so a listener set right after the call still hears it. */
    private static void check(Context context) {
        final f info = new f();
        try {
            info.c_3 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.c_3 = "";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(1, info);
                }
            }
        });
    }
}
