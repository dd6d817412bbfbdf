/*
 * ScrollView that reports each scroll-offset change to one registered listener and can switch off
 * over-scrolling. setScrollListener replaces any earlier listener, and passing null stops
 * notifications. The scrollEnabled flag is read only in overScrollBy, where it zeroes the
 * over-scroll limits.
 */
package com.evvotix.yoyo.common.control.quickreturn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged3(ScrollView view, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    public void setScrollListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * super runs first, so the view's scroll state is already updated when the listener receives
     * the new and old offsets.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged3(this, l, t, oldl, oldt);
        }
    }

    /**
     * When scrolling is disabled, both over-scroll limits become 0. The deltas and ranges still
     * pass through unchanged, so movement inside the normal range is untouched.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, scrollEnabled ? maxOverScrollX : 0, scrollEnabled ? maxOverScrollY : 0, isTouchEvent);
    }

}
