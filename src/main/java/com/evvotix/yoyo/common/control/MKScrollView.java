package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Horizontal scroll view placed inside a vertical ScrollView: once bound, every touch it gets also
 * drives the vertical one, so the content pans both ways at once.
 */
public class MKScrollView extends HorizontalScrollView {
    private ScrollView verticalView;

    public MKScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindScrollView(ScrollView scrollView) {
        verticalView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (verticalView != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // screen coordinates, since this view moves inside the vertical one while it scrolls
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setLocation(event.getRawX(), event.getRawY());
            verticalView.onTouchEvent(copy);
            copy.recycle();
        }
        return super.dispatchTouchEvent(event);
    }
}
