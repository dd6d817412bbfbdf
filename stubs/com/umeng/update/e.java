// Stands in for the Umeng update SDK's static switch e.a(boolean); nothing depends on it here.
package com.umeng.update;

public class e {

    public static void a(boolean enabled) {
    }
}
