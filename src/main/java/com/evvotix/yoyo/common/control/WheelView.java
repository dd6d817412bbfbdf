/*
 * Vertical wheel of 40 dp text rows that hands each index change from WheelBase to one listener,
 * together with the item text.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical text wheel (weight decimals in ACMyInfo and WeightPickerPopup).
 */
public class WheelView extends WheelBase {

    /**
     * Callers implement one of the two pairs: onScrolled/onSelected or onChanging/onChanged.
     */
    public interface OnWheelChangeListener {
        default void onSelected(int selectedIndex, String item) {
        }

        default void onScrolled(int selectedIndex, String item) {
        }

        default void onChanging(int selectedIndex, String item) {
        }

        default void onChanged(int selectedIndex, String item) {
        }
    }

    private OnWheelChangeListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        // false makes the wheel vertical, and label step 1 draws plain text rows.
        super(context, attrs, false, 40, 1);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void onIndexChanged(int index, boolean settled) {
        if (listener == null) {
            return;
        }
        // The cast requires every item to be a String.
        String item = (String) getItems().get(index);
        // Both methods of the matching pair are called: scrolled and changing while moving,
        // selected and changed once settled. The empty defaults make the unused pair harmless.
        if (settled) {
            listener.onSelected(index, item);
            listener.onChanged(index, item);
        } else {
            listener.onScrolled(index, item);
            listener.onChanging(index, item);
        }
    }
}
