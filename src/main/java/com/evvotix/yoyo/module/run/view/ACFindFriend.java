/*
 * Runs a three-second partner search: onCreate starts SearchCountdown and posts a getPartner
 * request for the opposite gender at the same time. The response callback fills the shared partner
 * field and SearchCountdown.onFinish reads it, so only a match that arrives within those three
 * seconds is passed on. Depending on flag, onFinish hands partner back to the caller or opens
 * ACRunIn with it, then finishes; onDestroy cancels the timer and every request tagged with TAG.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.CircleWaveView;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFindFriend extends FragmentActivity {
	
	private final static String TAG = "ACFindFriend";
	
	@Bind(R.id.avatar_user_head_pic)
	Avatar avatar_user_head_pic;
	
	@Bind(R.id.avatar_friend_head_pic)
	Avatar avatar_friend_head_pic;
	
	@Bind(R.id.circle_waveview)
	CircleWaveView mCircleWaveView;
	
	private SearchCountdown searchTimer = new SearchCountdown(3000, 1500);
	
	/**
	 * Read from the launching intent: 0 returns the result to the caller, and any other value
	 * opens ACRunIn with isdate set.
	 */
	int flag = 0; //标志位，默认为0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_find_friend);	
		ButterKnife.bind(this);
		avatar_user_head_pic.setAvatarByGender(AppSettings.getAvatar(), true);
		avatar_friend_head_pic.setVisibility(View.GONE);
		
		flag = getIntent().getIntExtra("flag", 0);
		searchTimer.start();
		
		// A stored gender of 1 requests "2", and any other value, including 2, requests "1".
		String toGender = "";
		if(AppSettings.getGender() == 1){
			toGender = "2";
		} else {
			toGender = "1";
		}
		requestPartner(toGender);
	}
	
	/**
	 * Written by the response callback and read by SearchCountdown.onFinish; it stays null when
	 * the server sends an empty array or object, or when the request fails.
	 */
	User partner = null;
	
	private void requestPartner(String toGender) {
		
		JSONObject params = new JSONObject();
		try {
			params.put("token", Session.getToken());
			params.put("to_gender", toGender);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonPostRequest request = new JsonPostRequest(
				Request.Method.POST,
				AppSettings.BASE_URL + "/runner/getPartner",
				CommonUtils.addCommonParams(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// When the session check returns false the timer is cancelled, so
							// onFinish never runs and nothing navigates from here.
							if (!CommonUtils.handleSessionError(
									ACFindFriend.this, response)) {
								searchTimer.cancel();
								return;
							}
							switch (response.optInt("errno")) {
							case 0:
								Object data = response.opt("data");
								// An empty array or object means no match and leaves partner null;
								// a missing data field makes toString throw, which lands in the
								// catch below.
								if (!data.toString().equals("[]")&&!data.toString().equals("{}")) {
									Gson gson = new Gson();
									partner = gson.fromJson(data.toString(), User.class);
									JSONObject jsonobject = new JSONObject(data.toString());
									// Gson's boolean gender is replaced from the raw string: "1"
									// sets false, "2" sets true, and any other value keeps Gson's
									// result.
									if ("1".equals(jsonobject.getString("gender"))) {
										partner.gender = false;
									} else if ("2".equals(jsonobject.getString("gender"))) {
										partner.gender = true;
									}
								}
								break;
							default:
								ToastNavigator.showMessage(ACFindFriend.this,
										response.optString("errmsg"));
								break;
							}
						} catch (Exception e) {
							ToastNavigator
									.showMessage(
											ACFindFriend.this,
											getResources()
													.getString(
															R.string.http_error_server));
							// Any parse or handling failure ends the screen at once with whatever
							// partner holds, without waiting for the timer.
							setResult(RESULT_CANCELED, new Intent().putExtra("findrunfriend", partner));
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a message; the timer keeps running and
						// onFinish still navigates with partner null.
						ToastNavigator.showMessage(ACFindFriend.this, VolleyErrors.getErrorMessage(error));
						
					}
				}

		);
		GlobalApplication.getInstance().addToRequestQueue(request,TAG);
	}
	
	
	class SearchCountdown extends CountDownTimer {

		public SearchCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (partner == null) {
				ToastNavigator.makeToast(ACFindFriend.this, getResources().getString(R.string.no_friend_tip));
			}
			//页面跳转
			if (flag == 0) {
				setResult(RESULT_CANCELED, new Intent().putExtra("findrunfriend", partner));
			} else {
				startActivity(new Intent(ACFindFriend.this, ACRunIn.class).putExtra("findrunfriend", partner).putExtra("isdate", true));
			}
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			avatar_friend_head_pic.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		searchTimer.cancel();
		searchTimer = null;
		partner = null;
		avatar_user_head_pic = null;
		avatar_friend_head_pic = null;
		mCircleWaveView = null;
		// Cancelling by TAG keeps a late response from reaching the fields nulled just above.
		GlobalApplication.getInstance().cancelRequests(TAG);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
