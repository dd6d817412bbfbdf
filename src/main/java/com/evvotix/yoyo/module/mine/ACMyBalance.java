/*
 * Shows the user's balance history as a pull-to-refresh list that loads one page at a time.
 * onCreate loads page 1 and sets up the title bar. Pulling down resets page to 1, clears dataList
 * and reloads; pulling up asks for the next page. Each successful response appends its rows to
 * dataList, which backs the SimpleAdapter created on the first success. A failed request rolls
 * page back, so the same page is asked for again.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase.Mode;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshListView;
import com.evvotix.yoyo.common.model.PurseModel;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资产余额
 */
public class ACMyBalance extends BaseAC {
	private static final String TAG = "ACMyBalance";

	@Bind(R.id.list)
	PullToRefreshListView listView;

	@Bind(R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@Bind(R.id.title_bar_left_tv)
	TextView title_bar_left_tv;
	@Bind(R.id.title_bar_center_tv)
	TextView title_bar_center_tv;

	/**
	 * 1-based number of the last page requested; it is rolled back on failure.
	 */
	int page = 1;// 当前页
	/**
	 * Backing list of the adapter; rows are appended and cleared in place, so this instance must
	 * not be replaced.
	 */
	ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays null until the first successful response builds it.
	 */
	SimpleAdapter adapter = null;

	/**
	 * 余额明细
	 */
	private void loadBalanceDetails(int p) {
		// Posts page p with the session token and user id, plus the common parameters, and appends
		// the returned rows to dataList.
		JSONObject params = new JSONObject();
		try {
			// The page number is sent as a string.
			params.put("p", p + "");
			params.put("token", Session.getToken());
			params.put("uid", AppSettings.getUserId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		super.beginLoading();
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				AppSettings.baseUrlString + "/Balance/BalanceDetailList",
				CommonUtils.addCommonParams(params),

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Work continues only when handleSessionError returns true; otherwise
							// nothing further is done here.
							if (CommonUtils.handleSessionError(ACMyBalance.this, response)) {
								switch (response.optInt("errno")) {
								case 0:
									// Each element of data.list is parsed into a PurseModel and
									// reduced to the three string fields the row shows; an empty
									// list appends nothing.
									JSONArray jSONArray = response.getJSONObject("data").getJSONArray("list");
									Gson gson = new Gson();
									for (int i = 0; i < jSONArray.length(); i++) {
										// errno为0，表示成功
										HashMap<String, String> map = new HashMap<String, String>();
										PurseModel purse = gson.fromJson(jSONArray.get(i).toString(), PurseModel.class);
										map.put("balance_detail_action", purse.balance_detail_action);
										map.put("balance_detail_add_timestamp", purse.balance_detail_add_timestamp);
										map.put("balance_detail_amt", purse.balance_detail_amt);
										dataList.add(map);
									}
									LoadingDialog.dismiss();
									// The first success sets the empty view and attaches a new
									// adapter; later ones only notify it, since it already reads
									// dataList.
									if (adapter == null) {
										listView.setEmptyView(findViewById(R.id.tv_empty_view));
										// The three keys map, in order, to tv_distance, tv_time
										// and tv_money in item_balance.
										adapter = new SimpleAdapter(ACMyBalance.this, dataList, R.layout.item_balance,
												new String[] { "balance_detail_action", "balance_detail_add_timestamp", "balance_detail_amt" },
												new int[] { R.id.tv_distance, R.id.tv_time, R.id.tv_money });
										listView.setAdapter(adapter);
										listView.onRefreshComplete();
									} else {
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									}
									break;
								default:
									LoadingDialog.dismiss();
									listView.onRefreshComplete();
									// Example: pulling up from page 2 sets page to 3; if that
									// fails, page returns to 2, so the next pull-up asks for 3
									// again. Page 1 is never decremented.
									if (page > 1) page--;
									ToastNavigator.showMessage(ACMyBalance.this, response.optString("errmsg"));
									break;
								}
							}
						} catch (Exception e) {
							Logger.error(TAG, e.toString());
							LoadingDialog.dismiss();
							ToastNavigator.showMessage(ACMyBalance.this, getResources().getString(R.string.http_error_server));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						listView.onRefreshComplete();
						// Same rollback as for an error code, here for transport failures.
						if (page > 1) page--;
						ToastNavigator.showMessage(ACMyBalance.this, VolleyErrors.getErrorMessage(error));
					}
				});
		GlobalApplication.getInstance().addToRequestQueue(request, ACMyBalance.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_balance);
		ButterKnife.bind(this);

		// BOTH enables pull-down refresh and pull-up paging.
		listView.setMode(Mode.BOTH);
		loadBalanceDetails(page);
		title_bar_rl.setBackgroundColor(getResources().getColor(R.color.bg_red_nomal));
		title_bar_center_tv.setBackgroundResource(0);
		title_bar_center_tv.setText(getResources().getString(R.string.balance_detail));
		title_bar_left_tv.setVisibility(View.VISIBLE);
		// adapter is normally still null here; the real adapter is attached on the first
		// successful load.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and clears the rows before the request, so the
				// reply replaces the list rather than extending it.
				page = 1;
				dataList.clear();
				loadBalanceDetails(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up advances page before the request; the failure handlers undo this.
				page += 1;
				loadBalanceDetails(page);
			}

		});
	}

	/**
	 * Bound to the title bar's left text view by the generated binder; it closes the screen.
	 */
	@OnClick(R.id.title_bar_left_tv)
	public void run(TextView text) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
