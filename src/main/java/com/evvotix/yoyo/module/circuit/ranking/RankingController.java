/*
 * Drives the ranking dialog. It builds and inflates one RankingDialog and shows a loading view,
 * then posts the city id and session token to the today-ranking endpoint through the app's Volley
 * queue. The result, or an empty object, is handed to the dialog. Requests carry a tag so destroy
 * can cancel them before releasing the dialog; after destroy the dialog field is null, so the
 * instance must not be reused.
 */
package com.evvotix.yoyo.module.circuit.ranking;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingController {
	private static final String TAG = "RankingList";
	private Context context = null;
	private RankingDialog dialog = null;

	public RankingController(Context c) {
		context = c;
		dialog = new RankingDialog(context);
		// initLayout inflates the dialog views now, because showRankingWithButtons reads its view
		// lists without inflating them itself.
		dialog.initLayout();
	}

	/**
	 * 接口请求  获取今日榜
	 */
	private void requestRanking(int cityid, final boolean flag){
		JSONObject params = new JSONObject();
		try {
			params.put("token",Session.getToken());
			params.put("cityid", cityid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(
					Method.POST,
					AppSettings.baseUrlString + "/WroldRunInfo/getTodayRanking",
					CommonUtils.addCommonParams(params), new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// The reply is processed only when handleSessionError returns true;
							// otherwise nothing is shown.
							if(CommonUtils.handleSessionError(context, json)){
								JSONObject rankingList = new JSONObject();
								// Only errno 0 passes the server data through. Any other errno
								// shows errmsg and passes an empty object; that object has no
								// errno key, so the dialog shows its load-failure text rather than
								// the no-ranking text.
								switch (json.optInt("errno")) {
								case 0:
									rankingList = json;
									break;
								default:
									ToastNavigator.showMessage(context, json.optString("errmsg"));
									break;
								}
								showRanking(rankingList, flag);
							} 
						}

					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure also reaches the dialog as an empty object, so the
							// loading page is replaced by the failure text.
							showRanking(new JSONObject(), flag);
							ToastNavigator.showMessage(context,
									VolleyErrors.getErrorMessage(error));
						}
					});
			GlobalApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void showRanking(JSONObject list, boolean flag) {
		dialog.showRankingWithButtons(list, flag);
		dialog.show();
	}

	private void showLoading() {
		// Each call adds a new Loading view to the dialog's loading row, and addContent hides the
		// other pages.
		Loading loadings = new Loading(context).setMessage("正在加载...");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.addContent(loadings, layoutParams);
		dialog.show();
	}

	/**
	 * 销毁对象
	 */
	private void releaseResources() {
		context = null;
		if (dialog != null) {
			dialog.release();
			dialog = null;
		}
		dismiss();
	}

	/**
	 * 成功前往城市界面
	 */
	public void showSuccess() {
		// The loading view is added first, then showResultView hides it and shows the success
		// page.
		showLoading();
		dialog.showResultView();
	}

	public void setClickListener(RankingDialog.ViewClickListener listener) {
		if (dialog != null) {
			dialog.setClickListener(listener);
		}
	}

	/**
	 * 获取今日榜
	 */
	public void loadRanking(boolean flag, final int cityid) {
		// The loading page is shown before the request is queued so something is visible while
		// waiting; flag later decides whether the list's bottom button bar is shown.
		showLoading();
		requestRanking(cityid, flag);
	}
	
	/**
	 * 隐藏排行榜对话框
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 界面销毁
	 */
	public void destroy() {
		// Tagged requests are cancelled before the dialog is released, so Volley does not deliver
		// a callback into a released dialog.
		GlobalApplication.getInstance().cancelRequests(TAG);
		releaseResources();
	}

}
