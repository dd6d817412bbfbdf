/*
 * Shows a focusable, full-width popup with two wheels, one listing whole numbers and one listing
 * decimals, and keeps each wheel's settled index in the public fields selectedWeight and
 * selectedFraction. The caller's single click listener is attached to both the cancel and confirm
 * views, so it must tell them apart by view and read those two fields itself. The starting
 * whole-number index is shifted from the caller's index according to unitType, and a touch
 * released above the picker panel dismisses the popup.
 */
package com.evvotix.yoyo.common.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import java.util.ArrayList;

public class WeightPickerPopup extends PopupWindow {
    private View rootView;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Holds an index into the whole-number list, not the list value itself; onChanged keeps it
     * current.
     */
    public int selectedWeight = 0;
    public int selectedFraction = 0;
    WheelView fractionWheel;
    WheelView weightWheel;
    LinearLayout unitLayout;

    public WeightPickerPopup(Activity context, ArrayList<String> wholeNumbers, ArrayList<String> decimals,
                             View.OnClickListener listener, int wholeNumberIndex, int decimalIndex, int unitType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.pick_weight_dialog, null);

        this.cancelButton = (TextView) this.rootView.findViewById(R.id.tv_cancle);
        this.cancelButton.setOnClickListener(listener);

        this.confirmButton = (TextView) this.rootView.findViewById(R.id.tv_ok);
        this.confirmButton.setOnClickListener(listener);

        unitLayout = (LinearLayout) this.rootView.findViewById(R.id.tv_kg);
        weightWheel = (WheelView) this.rootView.findViewById(R.id.wheelView);
        weightWheel.setItems(wholeNumbers);
        // Examples: unitType 0 with index 65 selects 60; any other unitType selects 40 for index 0
        // and 50 for index 70.
        if (unitType == 0) {
            unitLayout.setVisibility(View.GONE);
            selectedWeight = wholeNumberIndex - 5;
        } else {
            unitLayout.setVisibility(View.VISIBLE);
            if (wholeNumberIndex == 0) {
                selectedWeight = 40;
            } else {
                selectedWeight = wholeNumberIndex - 20;
            }
        }

        // The listener is attached only after this call, so this initial position reaches
        // selectedWeight only through the assignment above.
        weightWheel.setSelection(selectedWeight);
        weightWheel.setOnWheelChangeListener(new WheelView.OnWheelChangeListener() {

            @Override
            public void onChanging(int oldValue, String string) {
            }

            @Override
            public void onChanged(int value, String string) {
                // Only settled positions are kept; onChanging ignores positions passed while
                // scrolling.
                selectedWeight = value;
            }
        });

        fractionWheel = (WheelView) this.rootView.findViewById(R.id.wheelView2);
        fractionWheel.setItems(decimals);
        selectedFraction = decimalIndex;
        fractionWheel.setSelection(selectedFraction);
        fractionWheel.setOnWheelChangeListener(new WheelView.OnWheelChangeListener() {

            @Override
            public void onChanging(int oldValue, String string) {
            }

            @Override
            public void onChanged(int value, String string) {
                selectedFraction = value;
            }
        });

        this.setContentView(this.rootView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so the popup receives touch and key events, such as the back key, ahead of the
        // activity.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        // A semi-transparent black backdrop is drawn behind the panel.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);

        // Tapping above the picker panel closes the popup
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured from the panel's parent, so comparing it with the touch's y
                // in rootView is correct only when the panel sits directly inside rootView.
                int top = rootView.findViewById(R.id.rl_run_in_select_distance).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Always returning true consumes every touch reaching rootView, whether or not it
                // dismissed.
                return true;
            }
        });

    }
}
