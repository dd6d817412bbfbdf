/*
 * Hosts a local HTML page in a bridged web view where the user fills in a custom food, then saves
 * it to the date and meal given by the launching intent. The page calls the submitCustomDiet
 * handler with JSON. The handler parses it, and validateInput checks name, count and calories,
 * showing a toast on the first failure. submitDiet then passes valid data to addDiet with the
 * stored date and meal. On a response addDiet posts a SearchDietsEvent carrying the submitted data
 * and closes the screen. onCreate must bind views before building the web controller, since the
 * controller wraps mWebView.
 */
package com.evvotix.yoyo.module.diet;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.diet.event.SearchDietsEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ACCustomDiet extends BaseACCompat {
	public static final String TAG = "ACCustomDiet";
	private HybridWebController webHelper;
	@Bind(R.id.webView) protected BridgeWebView mWebView;
	/**
	 * Read from the intent in onCreate and sent unchanged with every save; getStringExtra gives
	 * null for either one the launcher left out.
	 */
	String date, meal;

	private void registerJsHandlers() {
		webHelper.sendReady();
		webHelper.registerHandler("submitCustomDiet", new BridgeHandler() {

			@Override public void handler(String json, CallBackFunction callback) {
				// Only an empty payload gets a reply through callback; parse errors are logged and
				// validation failures only show a toast.
				if (json.length() > 0) {
					try {
						JSONObject data = new JSONObject(json);
						if (validateInput(data)) {
							submitDiet(data);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else {// 参数为空
					callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
				}
			}
		});
	}

	private boolean validateInput(JSONObject con) {
		String name = con.optString("name");
		if (TextUtils.isEmpty(name)) {
			ToastNavigator.makeToast("食物名称不能为空");
			return false;
		}
		if (name.length() > 50) {
			ToastNavigator.makeToast("食物名称过长");
			return false;
		}
		String cnt = con.optString("cnt");
		if (TextUtils.isEmpty(cnt)) {
			ToastNavigator.makeToast("数量不能为空");
			return false;
		}
		// The regex runs first, so parseDigits only sees digit strings. A digit string past int range
		// reads as Integer.MAX_VALUE, so it fails the upper limit.
		if (!isPositiveInteger(cnt) || parseDigits(cnt) >= 1000 || parseDigits(cnt) < 1) {
			ToastNavigator.makeToast("数量为1-999的数字");
			return false;
		}

		String food_cal = con.optString("food_cal");
		if (TextUtils.isEmpty(food_cal)) {
			ToastNavigator.makeToast("热量不能为空");
			return false;
		}
		if (!isPositiveInteger(food_cal) || parseDigits(food_cal) > 10000 || parseDigits(food_cal) < 1) {
			ToastNavigator.makeToast("热量为1-10000的数字");
			return false;
		}
		
		return true;
	}
	
	private int parseDigits(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * The anchored pattern accepts only all-digit strings with at least one non-zero digit, so "0"
	 * and "" fail while "007" passes and parses to 7.
	 */
	private boolean isPositiveInteger(String cnt) {
		return Pattern.compile("^[0-9]*[1-9][0-9]*$").matcher(cnt).find();
	}

	public void submitDiet(JSONObject data) {
		if (data != null) {
			addDiet(data, date, meal);
		}
	}

	public void addDiet(final JSONObject data, String date, String meal) {
		new YoyoApi(this, new Response.Listener<JSONObject>() {

			@Override public void onResponse(JSONObject obj) {
				ToastNavigator.makeToast(ACCustomDiet.this, "添加成功");
				// Posted before finish so that ACDietFoodAdd, while registered, can count this
				// food and post its own change event.
				EventBus.getDefault().post(new SearchDietsEvent(data));
				finish();
			}
		}).saveMealWithAction(date, meal, "add", data);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_custom_diet);
		ButterKnife.bind(this);
		date = getIntent().getStringExtra("date");
		meal = getIntent().getStringExtra("meal");;
		webHelper = new HybridWebController(mWebView, "file:///android_asset/custom_diet.html");
		registerJsHandlers();
		initTitleBar();
		setTitle("自定义食物");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		webHelper.destroy();
		webHelper = null;
	}

}
