/*
 * Shows the user's run records in a pull-to-refresh list, grouped into sections by the first seven
 * characters of each record's end time. onCreate binds views, builds the section adapter and
 * requests page 1. The response handler parses records into recordsByMonth, and uiHandler later
 * hands that map to the adapter and redraws. pageNo is shared: the pull listener moves it, and the
 * response handler rolls it back on failure.
 */
package com.evvotix.yoyo.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACMyRecord extends BaseACCompat implements View.OnClickListener {
	private static final String TAG = "AGMyRecord";

	RecordListAdapter sectionAdapter = null;
	private boolean hasHeaderAndFooter;
	private boolean isFastScroll;
	private boolean addPadding;
	private boolean isShadowVisible = true;
	private PullToRefreshPinnedSectionListView listView;
	/**
	 * Keys keep insertion order, so sections appear in the order their first record arrived.
	 * uiHandler hands this same map to the adapter.
	 */
	public LinkedHashMap<String, List<RunRecord>> recordsByMonth = new LinkedHashMap<>();
	@Bind(R.id.title_bar_left_tv) TextView title_bar_left_tv;
	@Bind(R.id.title_bar_center_tv) TextView title_bar_center_tv;
	@Bind(R.id.title_bar_right_tv)TextView title_bar_right_tv;
	
	@OnClick(R.id.title_bar_left_tv)
	public void run(TextView v) {
		finish();
	}
	
	@OnClick(R.id.btn_back)
	public void onbackclick(View v) {
		finish();
	}
	
	
	/**
	 * The current page starts at 1. A pull from the start resets it to 1, and a pull from the end
	 * increments it.
	 */
	int pageNo = 1;
	private Handler uiHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0 :
                    LoadingDialog.dismissLoading();
                    // Message 0 is posted 1500 ms after a successful response. The adapter gets
                    // the whole map and rebuilds its rows before redrawing.
                    sectionAdapter.recordGroups = recordsByMonth;
                    sectionAdapter.populateItems();
                    sectionAdapter.notifyDataSetChanged();

                    break;
                default :
                    break;
            }

        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_record);
		ButterKnife.bind(this);
		if (savedInstanceState != null) {
			isFastScroll = savedInstanceState.getBoolean("isFastScroll");
			addPadding = savedInstanceState.getBoolean("addPadding");
			isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
			hasHeaderAndFooter = savedInstanceState
					.getBoolean("hasHeaderAndFooter");
		}

		setupTitleBar();
		// The adapter must exist before loadPage, because the page-1 response clears the adapter's
		// recordGroups.
		showSections(recordsByMonth);

		applyPadding();
		loadPage(pageNo);
	}

	@SuppressLint("NewApi")
	private void showSections(
			LinkedHashMap<String, List<RunRecord>> recordsByMonth) {

		getListView().setFastScrollEnabled(isFastScroll);

		sectionAdapter = new RecordListAdapter(this,
				R.layout.item_section_my_record, R.id.tv_section_myrecord,
				this.recordsByMonth);
		setListAdapter(sectionAdapter);
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("isFastScroll", isFastScroll);
		savedInstanceState.putBoolean("addPadding", addPadding);
		savedInstanceState.putBoolean("isShadowVisible", isShadowVisible);
		savedInstanceState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
	}

	private void applyPadding() {
		float scale = getResources().getDisplayMetrics().density;
		// Padding is 16 dp converted to pixels, for example 32 px at density 2.0, or 0 when
		// addPadding is false.
		int padding = addPadding ? (int) (16 * scale) : 0;
		getListView().setPadding(padding, padding, padding, padding);
	}

	private void setupTitleBar() {
		
		title_bar_center_tv.setText(getResources().getString(R.string.run_record));
		    title_bar_center_tv.setBackgroundResource(0);
		    title_bar_right_tv.setBackgroundResource(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the application to cancel requests filed under this activity's TAG.
		GlobalApplication.getInstance().cancelRequests(TAG);
	}

	private void setListAdapter(Object object) {
		getListView().setAdapter((android.widget.ListAdapter) object);
	}

	@Override
	public void onClick(View view) {
		ToastNavigator.makeToast(this, "Item: " + view.getTag());
	}

	public ListView getListView() {
		// Listeners are attached only on the first call. Every call resets the mode to
		// PULL_FROM_END and resets the label texts, so a DISABLED mode set by the response handler
		// lasts only until getListView runs again.
		if (listView == null) {

			this.listView = (PullToRefreshPinnedSectionListView) findViewById(R.id.list);

			this.listView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
							DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_24HOUR
											| DateUtils.FORMAT_ABBREV_ALL);
							listView.d()
									.d("加载更多");

							// Do work to refresh the list here.
							if (refreshView.b() == PullToRefreshBase.Mode.PULL_FROM_START) {
								// When b() equals PULL_FROM_START, page 1 is reloaded. When it
								// equals PULL_FROM_END, the next page is requested, so pageNo 2
								// becomes 3.
								pageNo = 1;
								loadPage(pageNo);
							}
							else if (refreshView.b() == PullToRefreshBase.Mode.PULL_FROM_END) {
								pageNo++;
								loadPage(pageNo);
						     	}
							// The refresh indicator is closed on the UI thread after about 200 ms,
							// without waiting for the request to finish.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											refreshView.onRefreshComplete();
										}
									});
								}
							}).start();
						}
					});
			this.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								AdapterView<?> parent,
								View view, int position, long id) {
						}
					});
		}
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 listView.d().d("加载更多");
		 listView.d().a("");
		 listView.d().b("");
		 listView.d().c("");

		return (ListView) listView.f();
	}

	public void loadPage(int pageNo) {
		// The dialog is dismissed in onResponse on both outcomes, and again when uiHandler handles
		// message 0.
		showLoadingDialog();
		requestRecords(AppSettings.getUserId(), pageNo);

	}

	private void requestRecords(String uid, final int page) {
		YoyoApi api = new YoyoApi(this,
				new Response.Listener<JSONObject>() {
                    @SuppressLint("NewApi")
					@Override
					public void onResponse(JSONObject response) {
						if (JsonUtil.isSuccess(response)) {
							try {
								JSONArray jsonArray = response.getJSONObject("data")
										.getJSONArray("data");
								Gson gson = new Gson();
								Type type = new TypeToken<RunRecord>() {
								}.getType();
								// Page 1 replaces all groups instead of appending to them. An
								// empty first page shows tv_empty_view and disables pulling. A
								// first page of 1 to 9 records also disables pulling, so later
								// pages are requested only after a first page of 10 or more.
								if (page == 1) {
								        recordsByMonth.clear();
								        sectionAdapter.recordGroups.clear();
								        if (jsonArray.length() == 0) {
											listView
													.setEmptyView(findViewById(R.id.tv_empty_view));
											listView.setMode(PullToRefreshBase.Mode.DISABLED);
											
										} else if(jsonArray.length()<10) {
											listView.setMode(PullToRefreshBase.Mode.DISABLED);

										}
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									RunRecord record = gson.fromJson(jsonArray.get(i).toString(),
											type);

									// group by the first seven characters of the end time
									String keyObject = null;
									// An end time of 16 characters is grouped by its first 7, and
									// one of 7 or fewer characters is used whole. A record from a
									// later page joins an existing group when its key matches.
									if (record.endtime.length() > 7) {
										keyObject = record.endtime
												.substring(0, 7);
									} else {
										keyObject = record.endtime;
									}
									if (recordsByMonth.containsKey(keyObject)) {
										List<RunRecord> records = recordsByMonth
												.get(keyObject);
										records.add(record);
										recordsByMonth.put(keyObject, records);
									} else {
										List<RunRecord> records = new ArrayList<>();
										records.add(record);
										recordsByMonth.put(
												keyObject, records);
									}
								}

							} catch (Exception e) {
								// A parse failure is only logged. The delayed redraw below still
								// runs with the records added before the failure.
								Logger.logException(e);
							}
							uiHandler
							.sendMessageDelayed(
									uiHandler
											.obtainMessage(0),
									1500);

						} else {
							ToastNavigator.showMessage(ACMyRecord.this, response.optString("errmsg"));
							// A failed next-page request is rolled back so the next pull retries
							// it: pageNo 3 failing becomes 2, and the next pull moves it back to
							// 3. The equality check leaves pageNo alone if a newer pull has
							// already changed it.
							if (page > 1 && pageNo == page) {
								pageNo = page - 1;
							}
						}
						LoadingDialog.dismissLoading();
					}
				});
		api.getRunInfoByUid(uid, page+"");
	}

}
