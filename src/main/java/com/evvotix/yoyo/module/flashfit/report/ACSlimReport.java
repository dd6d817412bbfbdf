/*
 * Activity that shows a bundled report page in a BridgeWebView and lets the page supply share
 * details. onCreate builds the controller, sends a ready event with the intent's run_id, and
 * registers setShareInfo. When the page calls that handler, the share fields are filled and the
 * menu is rebuilt so the share item appears once a url is known.
 */
package com.evvotix.yoyo.module.flashfit.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.SharePopup;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import org.json.JSONException;
import org.json.JSONObject;

public class ACSlimReport extends BaseACCompat {

	private static final String TAG = "ACExpDetail";
	@Bind(R.id.webView) BridgeWebView mWebView;

	private HybridWebController webHelper;
	SharePopup shareHelper = null;
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareIcon;

	private void registerShareInfoHandler() {
		JSONObject mObj = new JSONObject();
		try {
			// When the extra is absent, put with a null value leaves run_id out of the object.
			mObj.put("run_id", getIntent().getStringExtra("run_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webHelper.sendReadyEvent(mObj);
		// Empty data is ignored and malformed JSON is dropped. cb is never called. Missing keys
		// become empty strings through optString.
		webHelper.registerHandler("setShareInfo", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction cb) {
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = null;
					try {
						json = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					shareTitle = json.optString("title");
					shareContent = json.optString("content");
					shareIcon = json.optString("icon");
					shareUrl = json.optString("url");
					// Rebuilding the menu reruns onCreateOptionsMenu, which shows the share item
					// once shareUrl is non-empty.
					invalidateOptionsMenu();
				}
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	public String getUrl() {
		return "file:///android_asset/slim_report.html";
	}

	/**
	 * 分享
	 */
	public void share() {

		// The popup is built once with the share fields present at that time. Later setShareInfo
		// calls do not update an existing popup.
		if (shareHelper == null) {
			shareHelper = new SharePopup(getSelf());
			shareHelper.setShareContent(shareTitle, shareContent, shareUrl, shareIcon);
		}
		shareHelper.show2();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_exp_detail);
		ButterKnife.bind(this);
		setTitle("我的瘦身报告");
		showBackButton();
		webHelper = new HybridWebController(mWebView, getUrl());
		// This must follow the webHelper assignment, since registerShareInfoHandler uses it at
		// once.
		registerShareInfoHandler();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		// The share item stays hidden until the page has sent a url.
		if (TextUtils.isEmpty(shareUrl)) {
			menu.findItem(R.id.action_share).setVisible(false);
		} else {
			menu.findItem(R.id.action_share).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is destroyed before the web view, and both are then nulled.
		webHelper.destroy();
		mWebView.destroy();
		webHelper = null;
		mWebView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			share();
		}
		return super.onOptionsItemSelected(item);
	}
}
