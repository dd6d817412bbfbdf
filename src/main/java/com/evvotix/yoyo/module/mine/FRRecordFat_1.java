/*
 * Shows a single BFR value on a scroll wheel, lets the user pick a new value and posts it to the
 * server, with a trend badge and a local hybrid web page beside it. onCreateView binds the views
 * and sets up the wheel at a default of 23.0, then fetches the stored info; applyBfrInfo moves the
 * wheel and badge to it and loads the web page at most once, when the fragment is visible and
 * online. setUserVisibleHint loads the page if the data arrived before the fragment became
 * visible. The bfr field is shared: the wheel callbacks write it and save reads it. Both requests
 * carry TAG so onDestroy can cancel them.
 */
package com.evvotix.yoyo.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FRRecordFat_1 extends BaseFR {

	private static final String TAG = "FRRecordFat_1";

	@Bind(R.id.icon_is_up) ImageView mIconIsUp;
	@Bind(R.id.txt_is_up) TextView mTxtIsUp;
	@Bind(R.id.txt_weight) TextView mTxtWeight;
	@Bind(R.id.webView) protected BridgeWebView mWebView;
	@Bind(R.id.wheelView) WheelViewWeight mWheelView;

	private MsgBR msgReceiver = new MsgBR();

	private HybridWebController bridgeHelper;

	/**
	 * Ensures the web page is loaded at most once; whichever of applyBfrInfo or setUserVisibleHint
	 * loads it first clears this flag.
	 */
	private boolean needsLoad = true;

	CustomDialog loadingDialog = null;

	/**
	 * Used until the server answers, and whenever it sends a missing or non-positive value; the
	 * wheel index is this value times ten, so 23.0 selects index 230.
	 */
	double bfr = 23.0;

	/**
	 * Derived in applyBfrInfo as BFR minus incr_BFR, e.g. 24.5 - 1.2 gives 23.3.
	 */
	double weightBeforeChange;

	private JSONObject bfrInfo;

	@Override public void onUserInvisible()
	{
	}

	/**
	 * Gives one decimal place with US symbols, so the separator is always a dot; whole numbers get
	 * ".0" appended (23.0 formats as "23", then becomes "23.0"), while exactly zero returns "0"
	 * with no decimal.
	 */
	private String formatWeight(double weight)
	{
		String result;

		if (weight == 0)
			result = "0";
		else {
			result = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(weight);
			if (result.indexOf(".") == -1)
				result += ".0";
		}

		return result;
	}

	/**
	 * Builds a bridge over the bound web view for the bundled bfr_record.html page and hands it
	 * the fetched info; the needsLoad guard keeps this to one controller, which onDestroy later
	 * releases.
	 */
	private void loadWebPage(JSONObject p_BFRInfo) {
		bridgeHelper = new HybridWebController(mWebView, "file:///android_asset/bfr_record.html");
		// Called only after the view exists and the fetch in onCreateView has answered.
		bridgeHelper.sendReadyEvent(p_BFRInfo);
	}

	/**
	 * Posts the value as a string under "BFR", together with the common params; errno 0 pushes the
	 * returned data to the page and updates the badge from its incr_BFR, and any other errno shows
	 * errmsg as a toast.
	 */
	private void saveBfr(double weight)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("BFR", weight+"");
		} catch (JSONException e) {

		}

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString+"/UserInfo/setBFR", CommonUtils.addCommonParams(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					switch (response.optInt("errno")) {
					case 0:
						response = response.optJSONObject("data");
							// bridgeHelper stays null until the page has loaded, so before then
							// the chart update is skipped while the badge is still refreshed.
							if (bridgeHelper != null)
								bridgeHelper.callHandler("addBFRData", response.toString(), null);
							updateTrendView(response.optDouble("incr_BFR"));
						break;
					default:
						ToastNavigator.showMessage(getActivity(), response.optString("errmsg"));
						break;
					}

				} catch (Exception e) {
					Logger.error(TAG, e.toString());
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(error));
			}
		});

		// The TAG lets onDestroy cancel this request before its listeners run on a destroyed
		// fragment.
		GlobalApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void applyBfrInfo(JSONObject p_BFRInfo)
	{
		// optDouble returns NaN when the key is absent or not numeric, and the next check turns
		// that into the 23.0 default.
		bfr = p_BFRInfo.optDouble("BFR");
		if (Double.isNaN(bfr) || bfr <= 0.0)
			bfr = 23.0;
		double increasement = p_BFRInfo.optDouble("incr_BFR");
		weightBeforeChange = bfr - increasement;
		// The cast truncates to whole tenths, e.g. 23.45 becomes 234.45 and then index 234.
		int currentSelection = (int) (bfr * 10.0);
		mWheelView.setSelection(currentSelection);
		mTxtWeight.setText(formatWeight(bfr));
		updateTrendView(increasement);
		bfrInfo = p_BFRInfo;
		// If the fragment is not yet visible, the page load waits for setUserVisibleHint(true).
		if (getUserVisibleHint() && needsLoad && CommonUtils.isNetworkConnected(getContext())) {
			needsLoad = false;
			loadWebPage(bfrInfo);
		}
	}

	/**
	 * A trend in [0, 0.1) hides the badge but keeps its space; a positive trend of 0.1 or more
	 * shows an up arrow, and any negative trend shows a down arrow. The text is the absolute
	 * value, e.g. -0.3 shows "0.3" with the down arrow.
	 */
	private void updateTrendView(double trend)
	{
		boolean isUp = trend > 0? true : false;
		View parent = (View)mIconIsUp.getParent();
		parent.setVisibility(trend >= 0 && trend < 0.1? View.INVISIBLE : View.VISIBLE);
		parent.setBackgroundResource(isUp? R.mipmap.tztz_pop_up:R.mipmap.tztz_pop_down);
		mIconIsUp.setImageResource(isUp? R.mipmap.icon_up : R.mipmap.icon_down);
		mTxtIsUp.setText(""+formatWeight(Math.abs(trend)));
	}

	private void loadBfrInfo()
	{
		// A null params object means only the common params are sent.
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString+"/UserInfo/getBFRInfo", CommonUtils.addCommonParams((JSONObject) null), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					switch (response.optInt("errno")) {
					case 0:
						// If "data" is missing, this is null and applyBfrInfo throws; the catch
						// below only logs it and shows no message.
						JSONObject bfrInfo = response.optJSONObject("data");
						applyBfrInfo(bfrInfo);
						break;
					default:
						ToastNavigator.showMessage(getActivity(), response.optString("errmsg"));
						break;
					}

				} catch (Exception e) {
					Logger.error(TAG, e.toString());
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(error));
			}
		});

		GlobalApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver stays registered for the fragment's whole lifetime and is removed in
		// onDestroy.
		msgReceiver.register(getActivity());
	}

	private void setupWheel()
	{
		ArrayList<String> datas = new ArrayList<String>();
		// Builds 501 items, "0" to "500", which stand for 0.0 to 50.0 in tenths.
		for(int i=0; i<=500; i++) {
			datas.add(i+"");
		}

		// This runs before loadBfrInfo answers, so the wheel first shows the default of 23.0.
		int currentSelection = (int) (bfr * 10.0);
		mWheelView.setSelection(currentSelection);
		mTxtWeight.setText(formatWeight(bfr));
		mWheelView.setItems(datas);
		// A minimum index of 1 keeps 0.0 from being selected.
		mWheelView.setMinIndex(1);
		mWheelView.setMaxIndex(datas.size()-1);

		mWheelView.setOnWheelChangeListener(new WheelViewWeight.OnWheelChangeListener() {
			@Override public void onItemSelected(WheelViewWeight wheel_0, int position) {
				// Turns the item back into a value, e.g. "234" gives 23.4; the value kept here is
				// the one that save posts.
				bfr = Double.parseDouble((String) wheel_0.getItems().get(position))*0.1;
				mTxtWeight.setText(formatWeight(bfr));
			}

			@Override
			public void onItemChanged(WheelViewWeight wheel, int position) {
				bfr = Double.parseDouble((String) wheel.getItems().get(position))*0.1;
				mTxtWeight.setText(formatWeight(bfr));
			}
		});
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_record_fat_1, container, false);
		ButterKnife.bind(this, view);
		setupWheel();
		loadBfrInfo();
		return view;
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Cancels both tagged requests so their callbacks do not touch views after the fragment is
		// destroyed.
		GlobalApplication.getInstance().cancelRequests((Object) TAG);

		if (msgReceiver != null) {
			msgReceiver.unregister(getActivity());
		}
		if(loadingDialog !=null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (bridgeHelper != null) {
			bridgeHelper.destroy();
			bridgeHelper = null;
		}
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.btn_save) protected void save(View view) {
		saveBfr(bfr);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Needs the web view bound and bfrInfo already fetched; otherwise applyBfrInfo loads the
		// page when the data arrives.
		if (isVisibleToUser && needsLoad && mWebView != null && bfrInfo != null && CommonUtils.isNetworkConnected(getContext())) {
			needsLoad = false;
			loadWebPage(bfrInfo);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Listens on the local broadcast manager for the LOGINED action and calls onUserInvisible,
	 * which does nothing in this fragment.
	 */
	public class MsgBR extends BroadcastReceiver {

		LocalBroadcastManager localManager = null;

		private LocalBroadcastManager getLocalManager(Context context)
		{
			// The manager is fetched once and cached for both register and unregister.
			if (localManager == null)
				localManager = LocalBroadcastManager.getInstance(context);
			return localManager;
		}

		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvotix.yoyo.action.LOGINED");
			getLocalManager(context).registerReceiver(this, filter);
		}

		public void unregister(Context context) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored so onDestroy cannot fail here.
			try {
				getLocalManager(context).unregisterReceiver(this);
			} catch (IllegalArgumentException e) {

			}
		}

		@Override public void onReceive(Context context, Intent intent) {
			// A null action is mapped to "" so the equals call below cannot throw.
			String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
			if (action.equals("com.evvotix.yoyo.action.LOGINED")) {
				FRRecordFat_1.this.onUserInvisible();
			}
		}
	}
}
