/*
 * Static helpers that convert between dp and px using the default display's density, resolve the
 * theme's action bar height, and estimate how far a list has scrolled. Static state is shared by
 * every caller: one reused TypedValue, the cached action bar height, and a table of row heights
 * keyed only by adapter position. Because that table is not per list, two lists that use
 * getAbsListScrollY mix their recorded heights.
 */
package com.evvotix.yoyo.common.control.quickreturn.metrics;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class QuickReturnUtils {
    private static TypedValue typedValue = new TypedValue();

    /**
     * Zero means not yet resolved. If the theme resolves to 0, the lookup repeats on each call.
     * The first context that resolves a nonzero size fixes the value for every later context.
     */
    private static int cachedActionBarSize = 0;

    public static int getActionBarSize(Context context) {

        if (cachedActionBarSize != 0) {
            return cachedActionBarSize;
        } else {
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
            cachedActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
            return cachedActionBarSize;
        }

    }

    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input: density
        // 1.5 and dp 3 give 4.5 + 0.5 = 5.
        int pixels = (int) (metrics.density * dp + 0.5f);
        return pixels;
    }

    private static Dictionary<Integer, Integer> childHeights = new Hashtable<Integer, Integer>();


    public static int getAbsListScrollY(AbsListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int scrollTop = -c.getTop();

        // Records the first visible row's height under its adapter position, so later calls can
        // add up rows that have scrolled past.
        childHeights.put(listView.getFirstVisiblePosition(), c.getHeight());

        // The first child's top can lie below the list's top edge, which would make the offset
        // negative, so it is clamped to 0.
        if (scrollTop < 0) {
            scrollTop = 0;
        }

        // Rows never recorded add nothing. For example, with first visible position 2, top -30 and
        // stored heights 100 and 80, the result is 30 + 180 = 210.
        for (int i = 0; i < firstVisiblePosition; i++) {
            if (childHeights.get(i) != null)
                scrollTop += childHeights.get(i);
        }

        return scrollTop;
    }

    public static int getListViewScrollY(ListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int scrollTop = -c.getTop();

        // Assumes every row has the first child's height. First visible 3, height 50 and top -20
        // give 20 + 150 = 170.
        return scrollTop + firstVisiblePosition * c.getHeight();
    }

    public static int pxToDp(Context context, int px) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Rounds to the nearest dp. Density 2 and px 25 give 12.5 + 0.5 = 13.
        int dp = (int) (px / metrics.density + 0.5f);
        return dp;
    }
}
