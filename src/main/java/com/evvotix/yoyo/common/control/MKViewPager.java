package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page container of the body-record screen (the wheels inside keep their own drags).
 */
public class MKViewPager extends ViewPager {

    public MKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
