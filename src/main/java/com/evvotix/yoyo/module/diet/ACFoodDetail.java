/*
 * Shows the food detail page from app assets and hands it the food id from the intent extras.
 */
package com.evvotix.yoyo.module.diet;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BaseWebview;

import org.json.JSONObject;

/** 食物详情 */
public class ACFoodDetail extends BaseWebview {
	public static final String TAG = "ACFoodDetail";

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		getIntent().setData(Uri.parse("file:///android_asset/diet_detail.html"));
		super.onCreate(savedInstanceState);
		try {
			// The id text is spliced in unquoted, so "12" gives {"food_id":12}; missing extras or
			// unparsable text are caught and logged.
			sendReadyEvent(new JSONObject("{\"food_id\":" + getIntent().getExtras().getString("id") + "}"));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
