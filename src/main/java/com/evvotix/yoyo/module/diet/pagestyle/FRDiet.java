/*
 * Fragment for one day page of the diet pager, built from its position and date arguments.
 * onDietLoaded turns the day's JSON into adapter rows: for each of the four meals, a title row,
 * then one row per food, each tagged with the meal key. It also shows calories left and the
 * budget. Adapter callbacks open the add-food screen for a meal, or a dialog to delete or edit a
 * food. saveFood sends the change for this date and reloads the day on success. pageIndex, date,
 * loadDiet and the message helpers are inherited from BaseFRDiet.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.ACDietFoodAdd;
import com.evvotix.yoyo.module.diet.FoodAmountDialog;
import com.evvotix.yoyo.module.diet.adapter.DietAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the pager: calories left, budget and the four meals. date holds the page's
 * yyyy-MM-dd date.
 */
public class FRDiet extends BaseFRDiet implements DietAdapter.DietItemListener {

    /**
     * MEALS and MEAL_TITLES are parallel: index i gives both the JSON key read from the day and
     * the title shown for it.
     */
    private static final String[] MEALS = {"breakfast", "lunch", "dinner", "snack"};
    private static final String[] MEAL_TITLES = {"\u65e9\u9910", "\u5348\u9910", "\u665a\u9910", "\u52a0\u9910"};

    private ArrayList<JSONObject> rows = new ArrayList<>();
    private DietAdapter adapter;
    private TextView leftCalText;
    private TextView budgetCalText;

    public static FRDiet newInstance(int position, String date) {
        FRDiet fragment = new FRDiet();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that newInstance sets.
        pageIndex = getArguments().getInt("position");
        date = getArguments().getString("date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_diet, container, false);
        leftCalText = (TextView) view.findViewById(R.id.tv_left_cal);
        budgetCalText = (TextView) view.findViewById(R.id.tv_budget_cal);
        adapter = new DietAdapter(rows, getActivity(), this);
        ((ListView) view.findViewById(R.id.listview)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onDietLoaded(JSONObject day) {
        ArrayList<JSONObject> items = new ArrayList<>();
        try {
            for (int i = 0; i < MEALS.length; i++) {
                // Row shape: type is "title" or "items", key is the meal, and info is the title
                // text or the food object. The adapter and the click handlers read these keys.
                items.add(new JSONObject().put("type", "title").put("key", MEALS[i]).put("info", MEAL_TITLES[i]));
                JSONArray foods = day.optJSONArray(MEALS[i]);
                // A meal that is missing from the day, or is not an array, still gets its title
                // row, just with no foods under it.
                for (int j = 0; foods != null && j < foods.length(); j++) {
                    items.add(new JSONObject().put("type", "items").put("key", MEALS[i]).put("info", foods.getJSONObject(j)));
                }
            }
        } catch (JSONException e) {
            // A failure stops building, but the rows built so far are still shown.
            Logger.logException(e);
        }
        adapter.setItems(items);
        // left_cal may be fractional and is truncated, so 123.9 shows as 123.
        leftCalText.setText("" + (int) JsonUtil.getFloat(day, "left_cal", 0));
        budgetCalText.setText("\u9884\u7b97 " + JsonUtil.getInt(day, "budget_cal"));
    }

    @Override
    public void onAddClick(JSONObject row) {
        // The add screen receives the meal key and this page's date.
        startActivity(new Intent(getActivity(), ACDietFoodAdd.class)
                .putExtra("meal", JsonUtil.getString(row, "key")).putExtra("date", date));
    }

    /**
     * Offers delete and edit; custom foods (id above 50000) can only be deleted.
     */
    @Override
    public void onItemClick(JSONObject row) {
        // meal and info are held as finals so the dialog callbacks can use them after this method
        // returns.
        final String meal = JsonUtil.getString(row, "key");
        final JSONObject info = row.optJSONObject("info");
        new AlertDialog.Builder(getActivity()).setItems(new CharSequence[]{"\u5220\u9664", "\u4fee\u6539"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first dialog entry, delete; any other index means edit.
                if (which == 0) {
                    saveFood(meal, "remove", info);
                } else if (JsonUtil.getInt(info, "id") > 50000) {
                    showToastIfAttached("\u8be5\u98df\u7269\u4e3a\u81ea\u5b9a\u4e49\u98df\u7269\n\u6682\u65f6\u4e0d\u80fd\u7f16\u8f91\u54e6!");
                } else {
                    new FoodAmountDialog(getActivity(), info).show(new FoodAmountDialog.AmountListener() {
                        @Override
                        public void onConfirm(JSONObject food) {
                            try {
                                // food_cal is overwritten with food_cal times cnt, cut to an int:
                                // 52.5 and 3 give 157.
                                food.put("food_cal", (int) (JsonUtil.getFloat(food, "food_cal", 0) * JsonUtil.getFloat(food, "cnt", 0)));
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                            // An edit is sent to the server with the add action.
                            saveFood(meal, "add", food);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }).create().show();
    }

    private void saveFood(String meal, String action, JSONObject food) {
        new YoyoApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    // Success reloads the whole day, so the rows and calorie figures come from the
                    // server's updated data.
                    loadDiet();
                } else {
                    showJsonMessage(response);
                }
            }
        }).saveMealWithAction(date, meal, action, food);
    }
}
