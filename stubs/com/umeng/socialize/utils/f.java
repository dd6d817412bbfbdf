// Stands in for the Umeng social SDK's log helper (obfuscated utils.f): b is the debug switch, b(tag, msg) logs.
package com.umeng.socialize.utils;

import android.util.Log;

public class f {

    public static boolean b;

    public static void b(String tag, String msg) {
        if (b) {
            Log.d(tag, msg);
        }
    }
}
