package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;

import org.json.JSONObject;

/**
 * Callback base whose onClick and onAction do nothing, so subclasses override only what they need.
 */
public abstract class ItemClickListener {


	public void onClick(View view, JSONObject object, Object... args) {
	}

	public void onAction(View view, boolean isAdd, JSONObject target, Object... args) {
	}

}
