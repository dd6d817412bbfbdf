/*
 * Hosts a web page in a BridgeWebView and links it to native code through HybridWebController.
 * onCreate takes the title from the "title" extra and appends "; YOYO" to the user agent. It then
 * builds the controller on getPageUrl(), and initJsBridge sends a ready event and registers the
 * "share" and "goUrlPage" handlers. "share" opens a SharePopup, and the popup's listener calls the
 * page's "shareCallback" handler back. "goUrlPage" opens another instance of this activity on a
 * new URL. onDestroy tears down the controller before the web view and clears both fields.
 */
package com.evvotix.yoyo.module.flashfit.gift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.SharePopup;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.c;

import org.json.JSONException;
import org.json.JSONObject;

public class ACLuckGift extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView mWebView;

    /**
     * Created in onCreate and set to null in onDestroy; the share handler, the goUrlPage handler
     * and shareListener all go through it.
     */
    private HybridWebController jsBridge;

    /**
     * Built on the first share call and reused afterwards. Its content and listener are set only
     * when it is created, so later calls show the first payload again.
     */
    SharePopup shareDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_exp_detail);
        ButterKnife.bind(this);

        String title = getIntent().getStringExtra("title");
        setTitle(title);
        showBackButton();

        String ua = mWebView.getSettings().getUserAgentString();
        // Keeps the default agent string and adds the suffix after it.
        mWebView.getSettings().setUserAgentString(ua + "; YOYO");
        // The controller must exist before initJsBridge, which registers handlers on it.
        jsBridge = new HybridWebController(mWebView, getPageUrl());
        initJsBridge();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is destroyed first, while the web view it wraps is still alive, and then
        // the view itself.
        jsBridge.destroy();
        mWebView.destroy();
        jsBridge = null;
        mWebView = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The share item is inflated but hidden straight away, so it never shows in the action
        // bar.
        menu.findItem(R.id.action_share).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
        }
        return super.onOptionsItemSelected(item);
    }

    private void initJsBridge() {
        JSONObject jsonObject = new JSONObject();
        // An empty JSON object is sent as the ready event, and the handlers are registered only
        // after it.
        jsBridge.sendReadyEvent(jsonObject);
        jsBridge.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is a JSON string; an empty one gets flag -1 instead of the popup.
                if (data.length() > 0) {
                    showShare(data);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

        jsBridge.registerHandler("goUrlPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (data.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String pageUrl = JsonUtil.getString(json, "url");
                        String title = JsonUtil.getString(json, "title");
                        // Starts a new instance of this activity. Its "url" extra takes the place
                        // of the default page in that instance's getPageUrl.
                        Intent slimIntent = new Intent(
                                ACLuckGift.this.getSelf(), ACLuckGift.class);
                        // Example: a page URL P becomes
                        // P&output=2&chn=<channel>&visitDstTime=<current millis>.
                        slimIntent.putExtra("url", appendParams(pageUrl));
                        slimIntent.putExtra("title", title);
                        startActivity(slimIntent);
                    } catch (JSONException e) {
                        // On malformed JSON the stack trace is printed and no callback is sent to
                        // the page.
                        e.printStackTrace();
                    }
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }

    /**
     * Uses the "url" extra when it is present and non-empty. Otherwise it builds the LuckDraw page
     * under AppSettings.baseUrl with output=2, the channel and the current time in milliseconds,
     * so each call gives a different URL.
     */
    public String getPageUrl() {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = AppSettings.baseUrl + "/Bonus/LuckDraw?output=2"
                    + "&chn=" + AppSettings.getChannel()
                    + "&visitDstTime=" + System.currentTimeMillis();
        }
        return url;
    }

    /**
     * Parameters are joined with '&', so pageUrl is expected to already carry a query part.
     */
    public String appendParams(String pageUrl) {
        String url = pageUrl + "&output=2"
                + "&chn=" + AppSettings.getChannel()
                + "&visitDstTime=" + System.currentTimeMillis();
        return url;
    }

    /**
     * Success always calls the page's "shareCallback" handler with null data and an empty reply.
     * An error only logs. A cancel calls back only when the platform equals c.QQ.
     */
    public UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(c platform) {
            jsBridge.callHandler("shareCallback", null, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });

            Log.i("share", "onResult" + platform);
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t        错误原因
         */
        @Override
        public void onError(c platform, Throwable t) {
            Log.i("share", "onError" + platform);
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(c platform) {
            Log.i("share", "onCancel" + platform);
            if (platform == c.QQ)
                jsBridge.callHandler("shareCallback", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });

        }
    };

    public void showShare(String shareJson) {
        try {
            // optString returns "" for missing keys, so absent fields become empty strings rather
            // than errors. Any parse error is sent to Logger.logException.
            JSONObject json = new JSONObject(shareJson);
            String title = json.optString("title");
            String content = json.optString("content");
            String imageUrl = json.optString("icon");
            String linkUrl = json.optString("url");

            if (shareDialog == null) {
                shareDialog = new SharePopup(getSelf());
                shareDialog.setShareContent(title, content, linkUrl, imageUrl);
                shareDialog.setShareListener(shareListener);
            }
            shareDialog.show2();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
