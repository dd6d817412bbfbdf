// Stands in for the Umeng analytics agent (MobclickAgent, obfuscated as com.umeng.a.c): callable switches and start-up, recording nothing.
package com.umeng.a;

import android.content.Context;

public class c {

    public enum a_2 {
        E_UM_NORMAL
    }

    public static class b_2 {
        public boolean c_3;

        public b_2(Context context, String appKey, String channelId, a_2 scenario) {
        }
    }

    public static void e(boolean enabled) {
    }

    public static void f(boolean enabled) {
    }

    public static void b(boolean enabled) {
    }

    public static void a(b_2 config) {
    }
}
