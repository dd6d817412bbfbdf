/*
 * Static helpers that set the status bar through window flags. setColor clears translucency and
 * lets the window draw the bar in a given colour on API 21 and later. setTransparent adds the
 * translucent flag, setDefaultColor removes it, and init applies the theme's colorPrimaryDark.
 */
package com.evvotix.yoyo.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.evvotix.yoyo.R;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

    /** Colours the status bar (Android 5.0 and later). */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with the translucent flag off and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Leaves the system's own status bar. */
    public static void setDefaultColor(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** The app's dark theme colour. */
    public static void init(Activity activity) {
        setColor(activity, activity.getResources().getColor(R.color.colorPrimaryDark));
    }
}
