/*
 * Horizontal ruler with 10 dp between ticks that passes each WheelBase index change to one
 * listener, giving the wheel itself and the index but no item text.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal ruler of tenths (weight and body fat), a long labelled tick every 10 items.
 */
public class WheelViewWeight extends WheelBase {

    /**
     * Callers implement one of the two pairs: onWheelScrolling/onWheelSelected or
     * onItemChanged/onItemSelected.
     */
    public interface OnWheelChangeListener {
        default void onWheelSelected(WheelViewWeight wheel, int index) {
        }

        default void onWheelScrolling(WheelViewWeight wheel, int index) {
        }

        default void onItemSelected(WheelViewWeight wheel, int index) {
        }

        default void onItemChanged(WheelViewWeight wheel, int index) {
        }
    }

    private OnWheelChangeListener listener;

    public WheelViewWeight(Context context, AttributeSet attrs) {
        // true makes the wheel horizontal. Label step 10 puts a long labelled tick on indices 0,
        // 10, 20 and so on.
        super(context, attrs, true, 10, 10);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void onIndexChanged(int index, boolean settled) {
        if (listener == null) {
            return;
        }
        // Both methods of a pair fire for each change: one pair for settled snaps, the other for
        // movement. The defaults are empty, so implementing either pair is enough.
        if (settled) {
            listener.onWheelSelected(this, index);
            listener.onItemSelected(this, index);
        } else {
            listener.onWheelScrolling(this, index);
            listener.onItemChanged(this, index);
        }
    }
}
