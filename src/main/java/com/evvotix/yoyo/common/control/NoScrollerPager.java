/*
 * ViewPager that ignores all touch input, so pages change only when code calls setCurrentItem.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的 ViewPager, 只能通过 setCurrentItem 切换页面
 */
public class NoScrollerPager extends ViewPager {

    public NoScrollerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting lets child views receive every touch, so a swipe cannot start paging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false tells the framework the pager did not use the event.
        return false;
    }
}
