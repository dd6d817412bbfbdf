/*
 * An activity that hosts a JavaScript-bridge WebView. onCreate shows a loading dialog, registers a
 * local network-change receiver, picks the URL, registers the bridge handlers and loads the URL or
 * a bundled offline page. The page's contentReady call dismisses the dialog. sendReadyEvent pushes
 * online state, host and token to the page through yoyoNativeReady. When the network changes, the
 * receiver reloads the URL if connected and reports the state through onNetworkChange. onDestroy
 * unregisters the receiver, dismisses the dialog and destroys the WebView.
 */
package com.evvotix.yoyo.module.hybrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebview extends com.evvotix.yoyo.common.base.BaseACCompat implements HybridWebBridge {
	private static final String TAG = "BaseWebview";
	public static final String SCHEME = "yoyo://";
	/**
	 * Bundled page loaded in place of url when there is no network at startup.
	 */
	private static final String OFFLINE_URL = "file:///android_asset/offline.html";
	/**
	 * Static, so one dialog is shared by every instance of this activity.
	 */
	static CustomDialog loadingDialog;
	@Bind(R.id.text_title)
	protected TextView mTitleText;
	@Bind(R.id.webView)
	protected BridgeWebView mWebView;
	@Bind(R.id.text_right)
	protected ImageButton mImageRight;
	@Bind(R.id.btn_back)
	protected ImageButton mTextLeft;
	/**
	 * Set from the intent in onCreate and reused by NetworkReceiver to reload once connectivity
	 * returns.
	 */
	private String url;
	private NetworkReceiver networkReceiver;

	private static void showLoading(Context context) {


		Loading mLoading = new Loading(context).setMessage(R.string.g_loading);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);

		// Any dialog left by an earlier instance is dismissed before the shared field is replaced.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog =
				new CustomDialog.Builder(context)
						.setTitleHidden(true)
						.setShowDivider(true)
						.setCustomView(mLoading, p)
						.createWithTheme(R.style.global_dialog_trans);
		// Tapping outside does not close the dialog, but the back key does.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_webview);
		// Must come before any use of mWebView or the other bound fields, which are null until
		// bound.
		ButterKnife.bind(this);

		showLoading(this);
		networkReceiver = new NetworkReceiver(this);
		networkReceiver.register(this);

		Uri data = getIntent().getData();
		if(data != null) {
			url = data.toString();
		}

		// A non-empty "url" extra overrides the intent's data URI.
		if(!TextUtils.isEmpty(getIntent().
				getStringExtra("url"))){
			url = getIntent().getStringExtra("url");
		}

		mWebView.getSettings().setJavaScriptEnabled(true);

		// Handlers are registered before any page is loaded.
		registerJsHandlers();

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebChromeClient client = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title bar follows the loaded document's title.
				mTitleText.setText(title);
			}
		};
		mWebView.setWebChromeClient(client);
		// With no URL nothing loads, and the dialog stays up until cancelled or the activity is
		// destroyed.
		if(!TextUtils.isEmpty(url)) {
			if (CommonUtils.isNetworkConnected(mWebView.getContext())) {
				mWebView.loadUrl(url);
			} else {
				mWebView.loadUrl(OFFLINE_URL);
			}
		}
	}

	private void registerJsHandlers() {
		registerHandler("getToken", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				// The token is the shared request parameters serialized as JSON.
				callback.onCallBack(getToken());
			}
		});


		registerHandler("isOffline", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				// Inverted for the page: "0" when connected, "1" when offline.
				callback.onCallBack(CommonUtils.isNetworkConnected(getApplicationContext()) ? "0" : "1");
			}
		});

		registerHandler("contentReady", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				// Nulled so later dismiss calls skip an already closed dialog.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

			}
		});


	}

	protected void sendReady() {
		// Passing null makes sendReadyEvent build a fresh object.
		sendReadyEvent(null);
	}

	@Override
	public void setPageStartCallback(WebEventListener listener) {

	}

	@Override
	public void registerHandler(String handlerName, BridgeHandler handler) {
		mWebView.registerHandler(handlerName, handler);
	}

	@Override
	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		mWebView.callHandler(handlerName, data, callBack);
	}

	protected void sendReadyEvent(JSONObject data) {
		if (data == null) {
			data = new JSONObject();
		}
		try {
			// Same-named keys in the caller's data are overwritten; online is 1 or 0, not a
			// boolean.
			data.put("online", CommonUtils.isNetworkConnected(this) ? 1:0);
			data.put("host", AppSettings.HOST);
			data.put("token", getToken());
			callHandler("yoyoNativeReady", data.toString(), new CallBackFunction() {
				@Override
				public void onCallBack(String s) {
					Logger.info("==================", s);
				}
			});
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void setPageFinishCallback(WebEventListener listener) {

	}

	@OnClick(R.id.btn_back)
	public void back() {
		onBackPressed();
	}

	@Override
	public String getToken() {
		// The cast selects the JSONObject overload, so the result holds only the shared
		// parameters.
		return CommonUtils.addCommonParams((JSONObject) null).toString();
	}

	@Override
	public void setProgressListener(WebEventListener listener) {

	}

	@Override
	public void reload() {
		if(mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	public void destroy() {
		// Only the receiver is released here; the dialog and WebView are handled in onDestroy.
		if(networkReceiver != null) {
			networkReceiver.unregister(this);
		}
	}

	@Override
	public void loadUrl(String url) {
		if(mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		destroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Destroyed before super.onDestroy, once the dialog is gone.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	private static class NetworkReceiver extends BroadcastReceiver {
		LocalBroadcastManager localBroadcastManager = null;
		/**
		 * Weak, so the receiver does not keep a finished activity alive; onReceive returns early
		 * once it is gone.
		 */
		WeakReference<BaseWebview> webviewRef;

		public NetworkReceiver(BaseWebview webView) {
			this.webviewRef = new WeakReference<BaseWebview>(webView);
		}


		private LocalBroadcastManager getLocalBroadcastManager(Context context) {
			// Created lazily and cached, so register and unregister use the same manager.
			if (localBroadcastManager == null) {
				localBroadcastManager = LocalBroadcastManager.getInstance(context);
			}
			return localBroadcastManager;
		}

		public void register(Context context) {
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.evvotix.yoyo.action.NETWORK_CHANGED");

			getLocalBroadcastManager(context).registerReceiver(this, intentFilter);
		}

		public void unregister(Context context) {
			try {
				// Throws IllegalArgumentException when not registered; it is swallowed so destroy
				// can run more than once.
				getLocalBroadcastManager(context).unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
			final BaseWebview baseWebview = webviewRef.get();
			if (baseWebview == null) {
				return;
			}

			switch (action) {
				case "com.evvotix.yoyo.action.NETWORK_CHANGED":
					try {
						JSONObject object = new JSONObject();
						if (CommonUtils.isNetworkConnected(baseWebview)) {
							object.put("offline", false);
							// Reloads the stored URL on reconnect, which replaces the offline page
							// when that was shown.
							baseWebview.loadUrl(baseWebview.url);
						} else {
							object.put("offline", true);
						}
						// A null callback means no reply from the page is awaited.
						baseWebview.callHandler("onNetworkChange", object.toString(), null);
					} catch (JSONException e) {
						Logger.logException(e);
					}
					break;
				default:
					break;
			}
		}
	}
}
