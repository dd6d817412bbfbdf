/*
 * Bottom-aligned dialog for choosing how much of one food to add: the user picks a unit, spins a
 * wheel for the amount and sees the resulting calories. show builds the CustomDialog and its views
 * on first use. fillMeasures then creates a button for a fixed gram unit plus one for each measure
 * entry that has calories, and clicks the one matching the food's food_measure. That click runs
 * updateAmountWheel to refill the wheel for the unit, and the wheel listeners keep amountView and
 * totalCalView in step. Confirming passes the id, name, amount text, unit name and per-unit
 * calories to the AmountListener, and dismissAndRelease drops the listener and dialog so the next
 * show rebuilds them.
 */
package com.evvotix.yoyo.module.diet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.WheelViewDiet2;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于输入加入食物到餐的Dialog
 *
 */
public class FoodAmountDialog {

    /**
     * Callbacks for the two buttons; onConfirm receives a newly built object, not the food passed
     * to the constructor.
     */
    public interface AmountListener {
        public void onConfirm(JSONObject selectedFood);

        public void onCancel();
    }

    /**
     * Name of the built-in gram unit; unit names are compared against it to choose the wheel
     * layout.
     */
    private static final String GRAM_UNIT = "克";

    /**
     * The unit whose calories multiply the amount. It starts null, is set by fillMeasures and is
     * changed by unit clicks.
     */
    private JSONObject food;
    private JSONObject selectedMeasure;
    private Activity activity;
    private CustomDialog dialog;
    private WheelViewDiet2 amountWheel;
    private TextView cancelButton;
    private TextView okButton;
    private TextView titleView;
    private TextView amountView;
    private TextView unitView;
    private TextView totalCalView;
    private TextView totalUnitView;
    private TextView detailButton;
    private Avatar avatar;
    private AutoLinearLayout unitContainer;

    private int normalColor = Color.parseColor("#898989");
    private int selectedColor = Color.parseColor("#f05656");

    /**
     * Holds only the starting amount set by updateAmountWheel; moving the wheel updates amountView
     * but not this field.
     */
    private double amount = 1.0;

    // 用于加载对话框布局
    LayoutInflater inflater;

    private AmountListener listener;

    /**
     * Stores the food only; the views and dialog are created on the first show.
     */
    public FoodAmountDialog(Activity activity, JSONObject food) {
        this.activity = activity;
        this.food = food;
    }

    /**
     * 从food数据中取出所有可用单位，并生成单位View
     */
    private void fillMeasures() throws JSONException {
        if (food != null) {
            // Relies on views assigned in show, so this must run after show has built the dialog.
            titleView.setText(food.optString("name"));
            avatar.setImageUrl(food.optString("pic"));

            JSONArray unitArray = food.optJSONArray("measure");
            // 保证unitArray不空
            if (unitArray == null) {
                unitArray = new JSONArray();
            }

            // 添加固定“克”
            final JSONObject gramUnit = new JSONObject();
            gramUnit.put("name", GRAM_UNIT);
            // Per-gram calories come from the per-100-gram "cal" value, e.g. 250 gives "2.5"; a
            // missing "cal" gives NaN, stored as the text "NaN".
            gramUnit.put("cal", "" + (food.optDouble("cal") / 100));

            HashMap<String, TextView> tvMeasureMap = new HashMap<String, TextView>();

            // 检查有无measure，如果没有，使用默认克作为量词
            int unitLength = unitArray.length();
            if (unitLength == 0) {
                // 重设selectedMeasure
                selectedMeasure = gramUnit;
            } else {
                // 有量词，通过food_measure量词名匹配?
                selectedMeasure = gramUnit; // 防止selectedMeasure没有值
                for (int i = 0; i < unitLength; i++) {
                    try {
                        JSONObject measure = unitArray.getJSONObject(i);
                        String measureName = measure.optString("name");
                        if (measureName.equals(food.optString("food_measure"))
                                && !TextUtils.isEmpty(measure.optString("cal"))) {
                            selectedMeasure = unitArray.getJSONObject(i);
                            break;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        // A bad entry stops the search and leaves gram selected.
                        break;
                    }
                }
            }

            // Index 0 is the gram unit and each later index is one measure entry; entries without
            // calories get no button.
            int count = unitArray.length() + 1;

            // 创建量词选项
            unitContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                // 获取默认数量和单位，单位卡路里等
                JSONObject measure = null;
                if (i == 0) {
                    measure = gramUnit;
                } else {
                    measure = unitArray.optJSONObject(i - 1);
                }

                if (measure != null
                        && !TextUtils.isEmpty(measure.optString("cal"))) {
                    final JSONObject measure2 = measure;
                    final TextView measureView = new TextView(activity);
                    // This is a reference comparison: selectedMeasure is the object taken from
                    // unitArray, and optJSONObject returns that same instance, so the matching
                    // button starts highlighted.
                    measureView.setTextColor(measure == selectedMeasure ? selectedColor
                            : normalColor);
                    measureView.setText(measure.optString("name"));
                    measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            CommonUtils.scaleWidth(24));
                    LinearLayout.LayoutParams lp = new com.zhy.autolayout.AutoLinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    int pad = CommonUtils.dp2px(5);
                    measureView.setPadding(pad, pad, pad, pad);
                    measureView.setMinWidth(100);
                    measureView.setGravity(Gravity.CENTER);
                    unitContainer.addView(measureView, lp);
                    // name->view
                    tvMeasureMap.put(measure.optString("name"), measureView);
                    measureView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each button captures its own unit in measure2. A click makes that
                            // unit the selection, refills the wheel and moves the highlight to
                            // this button alone.
                            selectedMeasure = measure2;
                            updateAmountWheel();
                            resetMeasureColors();
                            measureView.setTextColor(selectedColor);
                        }
                    });
                }
            }

            // 初始化选中当前单位
            tvMeasureMap.get(selectedMeasure.optString("name")).performClick();
        }
    }

    private void resetMeasureColors() {
        int childCount = unitContainer.getChildCount();
        // Casts every child to TextView, which holds because fillMeasures adds only TextViews to
        // the container.
        for (int i = 0; i < childCount; i++) {
            TextView view = (TextView) unitContainer.getChildAt(i);
            view.setTextColor(normalColor);
        }
    }

    /**
     * 更新数字滚轮，当选择其他单位的时候，更新滚轮
     */
    private void updateAmountWheel() {
        if (selectedMeasure != null) {
            ArrayList<String> numbers = new ArrayList<String>();
            // The unit name decides between whole grams and half-unit steps.
            switch (selectedMeasure.optString("name")) {
                case GRAM_UNIT:
                    // Item i is the text of i, so the wheel index equals the gram amount; e.g. 100
                    // g selects index 100.
                    for (int i = 0; i <= 999; i++) {
                        numbers.add(i + "");
                    }
                    // The food's own cnt is used only when its saved unit is gram; otherwise the
                    // gram wheel starts at 100.
                    amount = food.has("cnt") ? food.optDouble("cnt") : 100d;

                    if (!food.optString("food_measure").equals(GRAM_UNIT)){
                        amount = 100;
                    }
                    amountView.setText("" + (int) amount);
                    // Example: per-gram calories of 2.5 and an amount of 100 show 250.
                    totalCalView.setText("" + (int) (selectedMeasure.optDouble("cal") * amount));

                    amountWheel.setIntegerMode(true);
                    amountWheel.setItems(numbers);
                    amountWheel.setSelection((int) amount);
                    // Index 1 is the lowest selectable value, which keeps the amount above zero.
                    amountWheel.setMinIndex(1);
                    amountWheel.setMaxIndex(numbers.size() - 1);

                    break;
                default:
                    // Items are 0.0, 0.5, …, 99.0 (199 entries) as double text, so index = amount
                    // / 0.5; e.g. 1.5 selects index 3.
                    for (int i = 0; i <= 198; i++) {
                        numbers.add(1d * i * 0.5d + "");
                    }
                    // cnt is used unless the food's saved unit is gram, in which case the count
                    // starts at 1.
                    amount = food.has("cnt") ? food.optDouble("cnt") : 1d;

                    if (food.optString("food_measure").equals(GRAM_UNIT)){
                        amount = 1;
                    }
                    // Shows the double's text, e.g. "1.0", which matches the format of the wheel
                    // items.
                    amountView.setText(amount + "");
                    totalCalView.setText(""
                            + (int) (selectedMeasure.optDouble("cal") * amount));

                    amountWheel.setIntegerMode(false);
                    amountWheel.setItems(numbers);
                    amountWheel.setSelection((int) (amount / 0.5d));
                    amountWheel.setMinIndex(1);
                    amountWheel.setMaxIndex(numbers.size() - 1);

                    break;
            }
            // 更新当前单位
            unitView.setText(selectedMeasure.optString("name"));
        }
    }

    /**
     * Keeps the dialog for reuse, whereas dismissAndRelease discards it.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(AmountListener listener) {

        // A null food shows nothing and keeps the previous listener.
        if (food != null) {
            this.listener = listener;
            // The layout, views and listeners are built once per dialog; later calls reuse them
            // and only refill the units.
            if (dialog == null) {
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        AppSettings.getScreenWidth(),
                        LayoutParams.WRAP_CONTENT);

                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.control_dialog_diet2,
                        null);
                amountWheel = (WheelViewDiet2) view
                        .findViewById(R.id.wheelView);

                cancelButton = (TextView) view.findViewById(R.id.cancel_action);
                okButton = (TextView) view.findViewById(R.id.ok_action);
                titleView = (TextView) view.findViewById(R.id.title);
                amountView = (TextView) view.findViewById(R.id.number_main);
                unitView = (TextView) view.findViewById(R.id.unit_main);
                totalCalView = (TextView) view.findViewById(R.id.number_second);
                totalUnitView = (TextView) view.findViewById(R.id.unit_second);
                detailButton = (TextView) view
                        .findViewById(R.id.diet_view_detail);
                avatar = (Avatar) view.findViewById(R.id.avatar);
                unitContainer = (AutoLinearLayout) view
                        .findViewById(R.id.unit_parent);

                amountWheel.setOnWheelChangeListener(new WheelViewDiet2.WheelChangeListener() {
                    @Override
                    public void onItemChanged(WheelViewDiet2 wheel, int index) {
                        // Items are strings, parsed as int for grams and as double for other
                        // units. amountView gets the raw text, which the OK button later sends as
                        // cnt.
                        String number = (String) wheel.getItems().get(index);

                        switch (selectedMeasure.optString("name")) {
                            case GRAM_UNIT:
                                int numberInt = Integer.parseInt(number);

                                amountView.setText(number);
                                totalCalView
                                        .setText(""
                                                + (int) (selectedMeasure
                                                .optDouble("cal") * numberInt));
                                break;
                            default:
                                double numberDouble = Double
                                        .parseDouble(number);

                                amountView.setText(number);
                                totalCalView
                                        .setText(""
                                                + (int) (selectedMeasure
                                                .optDouble("cal") * numberDouble));
                                break;
                        }
                    }

                    // Performs the same update as onItemChanged, run when the wheel settles on an
                    // item.
                    @Override
                    public void onItemSelected(WheelViewDiet2 wheel, int index) {
                        String number = (String) wheel.getItems().get(index);

                        switch (selectedMeasure.optString("name")) {
                            case GRAM_UNIT:
                                int numberInt = Integer.parseInt(number);

                                amountView.setText(number);
                                totalCalView
                                        .setText(""
                                                + (int) (selectedMeasure
                                                .optDouble("cal") * numberInt));
                                break;
                            default:
                                double numberDouble = Double
                                        .parseDouble(number);

                                amountView.setText(number);
                                totalCalView
                                        .setText(""
                                                + (int) (selectedMeasure
                                                .optDouble("cal") * numberDouble));
                                break;
                        }
                    }
                });

                dialog = new CustomDialog.Builder(activity).setTitleHidden(true)
                        .setShowDivider(false).setCustomView(view, llParams)
                        .createWithTheme(R.style.global_dialog_trans);

                // Touching outside closes the dialog through Dialog's own cancel, which does not
                // go through the cancel button's handler.
                dialog.setCanceledOnTouchOutside(true);

                Window dialogWindow = dialog.getWindow();
                // Anchors the window at the bottom of the screen, with its width set to the screen
                // width through llParams.
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.diet_dialog_style); // 添加动画
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (FoodAmountDialog.this.listener != null) {
                            FoodAmountDialog.this.listener.onCancel();
                        }
                        FoodAmountDialog.this.dialog.cancel();
                    }
                });

                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FoodAmountDialog.this.listener != null) {

                            // cnt is the displayed amount text and food_cal is the per-unit
                            // calories, both as strings; ACSearchDiet.addFoodToDiet multiplies
                            // them into a total.
                            JSONObject selectedFood = new JSONObject();
                            try {
                                selectedFood.put("id", food.optString("id"));// 食物ID
                                selectedFood.put("name", food.optString("name"));// 食物名称
                                selectedFood.put("cnt", amountView.getText()
                                        .toString());// 当前选择单位的数量(g或其他量词单位)

                                // 存储对应单位属性
                                selectedFood.put("food_measure",
                                        selectedMeasure.optString("name"));
                                selectedFood.put("food_cal",
                                        selectedMeasure.optString("cal"));

                            } catch (JSONException e) {
                                Logger.logException(e);
                            }

                            FoodAmountDialog.this.listener.onConfirm(selectedFood);
                        }

                        // The dialog closes even when no listener is set.
                        FoodAmountDialog.this.dialog.dismiss();
                    }
                });

                detailButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen for this food's id while the dialog stays open.
                        activity.startActivity(new Intent(activity,
                                ACFoodDetail.class).putExtra("id",
                                food.optString("id")));
                    }
                });
            }

            try {
                // Runs on every show so that a reused dialog reflects the current food's units.
                fillMeasures();
            } catch (JSONException e) {
                Logger.logException(e);
            }

            // Avoids calling show on a dialog that is already visible when show is called again.
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

    }

    /**
     * 释放掉Listener和Dialog
     */
    public void dismissAndRelease() {
        // Dropping the dialog makes the next show rebuild the layout and listeners.
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
