/*
 * Horizontal wheel of 56 dp text items that forwards WheelBase index changes, with the item text,
 * to one listener.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal text wheel (height and weight on the sign-up screen).
 */
public class WheelViewH extends WheelBase {

    public interface OnWheelChangedListener {
        void onItemSelected(int index, String item);

        void onItemScrolled(int index, String item);
    }

    private OnWheelChangedListener listener;

    public WheelViewH(Context context, AttributeSet attrs) {
        super(context, attrs, true, 56, 1);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    @Override
    void onIndexChanged(int index, boolean settled) {
        if (listener == null) {
            return;
        }
        // Items must be Strings for this cast.
        String item = (String) getItems().get(index);
        // A settled snap goes to onItemSelected; every other index change during a drag or fling
        // goes to onItemScrolled.
        if (settled) {
            listener.onItemSelected(index, item);
        } else {
            listener.onItemScrolled(index, item);
        }
    }
}
