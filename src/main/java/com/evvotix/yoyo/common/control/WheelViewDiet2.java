package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal ruler for food amounts. In integer mode (grams) a labelled tick comes every 10 items,
 * otherwise (half units: "0.0", "0.5", ...) every 2 items, i.e. at each whole unit.
 */
public class WheelViewDiet2 extends WheelBase {

    public interface WheelChangeListener {
        void onItemChanged(WheelViewDiet2 wheel, int index);

        void onItemSelected(WheelViewDiet2 wheel, int index);
    }

    private WheelChangeListener listener;

    public WheelViewDiet2(Context context, AttributeSet attrs) {
        super(context, attrs, true, 16, 10);
    }

    public void setIntegerMode(boolean integerMode) {
        labelStep = integerMode ? 10 : 2;
        invalidate();
    }

    public void setOnWheelChangeListener(WheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void onIndexChanged(int index, boolean settled) {
        if (listener == null) {
            return;
        }
        if (settled) {
            listener.onItemSelected(this, index);
        } else {
            listener.onItemChanged(this, index);
        }
    }
}
