/*
 * Hosts the diet list page for one date and meal, lets the user pick foods in it and saves each
 * pick to the server, counting how many distinct foods were added. The page's showFoodDialog call
 * opens an amount dialog whose confirm path runs addFood. addFood scales the calories and saves
 * through YoyoApi. On success it marks the item in the page, bumps the counter once per food id
 * and posts a DietChangeEvent. Foods saved on the custom food screen arrive back as a
 * SearchDietsEvent and go through the same id-keyed dedupe. The screen closes at once if the
 * intent lacks a date or meal.
 */
package com.evvotix.yoyo.module.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;
import com.evvotix.yoyo.module.diet.event.SearchDietsEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ACDietFoodAdd extends BaseACCompat {
	private HybridWebController webHelper;
	@Bind(R.id.webView) protected BridgeWebView mWebView;
	@Bind(R.id.ll_search) LinearLayout ll_search;
	@Bind(R.id.tv_add_series_count) TextView tv_add_series_count;
	@Bind(R.id.title) TextView title;
	/**
	 * Keyed by food id so a food saved twice raises the counter only once; shared by addFood and
	 * the SearchDietsEvent handler.
	 */
	private SparseArray<JSONObject> addedFoods = new SparseArray<>();
	private String date;
	private String meal;

	private void registerJsHandlers() {
		webHelper.sendReady();
		webHelper.registerHandler("showFoodDialog", new BridgeHandler() {

			@Override public void handler(String data, CallBackFunction function) {
				if (data.length() > 0) {
					showFoodDialog(data);
				} else {// 参数为空
					function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
				}
			}
		});
		webHelper.registerHandler("goCustomDietPage", new BridgeHandler() {

			@Override public void handler(String data, CallBackFunction function) {
				openCustomDiet();
			}
		});
	}

	private void updateItemStatus(JSONObject data) {
		String id = "";
		if (data != null && data.has("id")) {
			id = data.optString("id");
		}
		// An absent food, or one without an id, sends an empty id to the page handler.
		webHelper.callHandler("updateItemstatus", id, null);
	}

	@OnClick(R.id.ll_done) public void Done(View v) {
		finish();
	}

	public void openCustomDiet() {
		startActivity(new Intent(this, ACCustomDiet.class).putExtra("date", date).putExtra("meal", meal));
		logEvent("yinshi_tianjia_zidingyi");
	}

	public void updateAddCount(int i) {
		// Adds the delta to the number currently shown; at zero or below the badge is hidden but
		// keeps its old text, while "2" plus 1 shows "3".
		int at = Integer.parseInt(tv_add_series_count.getText().toString()) + i;
		if (at > 0) {
			tv_add_series_count.setVisibility(View.VISIBLE);
			tv_add_series_count.setText(at + "");
		} else {
			tv_add_series_count.setVisibility(View.INVISIBLE);
		}
	}

	public void addFood(final JSONObject food) {
		try {
			// Replaces per-unit calories with the total, truncated to int: 52.5 calories at cnt 2
			// stores 105, and 1.5 at cnt 3 stores 4.
			food.put("food_cal", (int) (JsonUtil.getFloat(food, "food_cal", 0.0F) * (JsonUtil.getFloat(food, "cnt", 0))));
			new YoyoApi(this, new Response.Listener<JSONObject>() {

				@Override public void onResponse(JSONObject obj) {
					// Failed saves go to showJsonMessage and skip the page update, the counter and
					// the change event.
					if (JsonUtil.isSuccess(obj)) {
						// 成功 发送数据变更通知
						{// 更新列表中元素
							updateItemStatus(food);
							int id = JsonUtil.getInt(food, "id");
							if (addedFoods.indexOfKey(id) < 0) {
								updateAddCount(1);
								addedFoods.put(id, food);
							}
							EventBus.getDefault().post(new DietChangeEvent(date));
						}
					} else {
						showJsonMessage(obj);
					}
				}
			}).saveMealWithAction(date, meal, "add", food);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String mealTitle(String meal) {
		if (meal.equals("breakfast")) return "添加早餐";
		else if (meal.equals("lunch")) return "添加午餐";
		else if (meal.equals("dinner")) return "添加晚餐";
		else if (meal.equals("snack")) return "添加加餐";
		else return "添加加餐";
	}

	public void showFoodDialog(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			new FoodAmountDialog(getSelf(), jo).show(new FoodAmountDialog.AmountListener() {

				@Override public void onCancel() {}

				@Override public void onConfirm(JSONObject data) {
					addFood(data);
				}
			});
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	@OnClick(R.id.iv_bcak) public void onBack(View v) {
		finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_series_food_add);
		ButterKnife.bind(this);
		// Registered here and unregistered in onDestroy, which also runs after the early finish
		// below.
		EventBus.getDefault().register(this);
		webHelper = new HybridWebController(mWebView, "file:///android_asset/diet_list.html");
		registerJsHandlers();
		date = getIntent().getStringExtra("date");
		meal = getIntent().getStringExtra("meal");
		if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(meal)) {
			meal = getIntent().getStringExtra("meal");
			title.setText(mealTitle(meal));
		} else {
			finish();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		webHelper.destroy();
		webHelper = null;
	}

	/**
	 * Delivered on the main thread by EventBus; the id check means a food already counted through
	 * addFood is not counted again.
	 */
	@UiThread public void onEventMainThread(SearchDietsEvent event) {
		if (event.data != null) {
			int id = JsonUtil.getInt(event.data, "id");
			if (addedFoods.indexOfKey(id) < 0) {
				updateAddCount(1);
				addedFoods.put(id, event.data);
			}
		}
		// Posted even when event.data is null, so listeners refresh the day regardless.
		EventBus.getDefault().post(new DietChangeEvent(date));
	}

	@OnClick(R.id.ll_search) public void onSerarch(View v) {
		Intent in = new Intent(ACDietFoodAdd.this, ACSearchDiet.class);
		in.putExtra("meal", meal);
		in.putExtra("date", date);
		startActivity(in);
	}
}
