/*
 * Full-screen screen that shows a web page in a BridgeWebView driven by a HybridWebController,
 * with a share action in the toolbar. onCreate sets the title, builds the controller on the page
 * URL from the "url" extra, then calls initData. initData fills the four share fields from the
 * "share_info" extra, sends the page a ready event, and registers setShareInfo so the page can
 * replace those fields later. share reads the fields when the share item is tapped.
 */
package com.evvotix.yoyo.module.exp;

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
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ACExpDetail extends BaseACCompat {

    private static final String TAG = "ACExpDetail";

    private HybridWebController bridge;
    @Bind(R.id.webView)
    BridgeWebView mWebView;

    private String title;
    private String desc, thumb, url;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_exp_detail);
        ButterKnife.bind(this);

        // An explicit "title" extra wins; otherwise a fixed fallback title is used.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        } else {
            setTitle("经验");
        }
        showBackButton();

        // The page address is loaded only; the share url comes from share_info or the page
        final String pageUrl = getIntent().getStringExtra("url");
        // The controller must exist before initData, which sends the ready event and registers
        // handlers through it.
        bridge = new HybridWebController(mWebView, pageUrl);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is torn down before the web view it wraps is destroyed; both references
        // are then dropped.
        bridge.destroy();
        mWebView.destroy();
        mWebView = null;
        bridge = null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.action_share) {
            share();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // Seeds the share fields; on a parse error they stay null, so share does nothing until the
        // page calls setShareInfo.
        if (getIntent().hasExtra("share_info")) {
            try {
                final JSONObject jo = new JSONObject(getIntent().getStringExtra("share_info"));
                title = jo.optString("title");
                thumb = jo.optString("thumb");
                desc = jo.optString("desc");
                url = jo.optString("url");
            } catch (final Exception e) {
                Logger.logException(e);
            }
        }

        // The ready payload stays empty unless an "articleId" extra is present. For example,
        // {"id":"42","title":"Tips"} sets the screen title to "Tips" and sends
        // {"article_id":"42"}; the local title shadows the field, so the share title is unchanged.
        final JSONObject jo = new JSONObject();
        if (getIntent().hasExtra("articleId")) {
            final String articleInfo = getIntent().getStringExtra("articleId");
            try {
                JSONObject jsonObject = new JSONObject(articleInfo);
                String articleId = jsonObject.optString("id");
                String title = jsonObject.optString("title");
                setTitle(title);

                jo.put("article_id", articleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bridge.sendReadyEvent(jo);

        // The page's keys are mapped as content to desc and icon to thumb, overwriting any
        // share_info values; the callback is never answered.
        bridge.registerHandler("setShareInfo", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                try {
                    final JSONObject jo = new JSONObject(data);
                    title = jo.optString("title");
                    desc = jo.optString("content");
                    thumb = jo.optString("icon");
                    url = jo.optString("url");
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void share() {
        // optString yields "" for missing keys, and an empty value counts as missing here, so the
        // tap silently does nothing unless all four fields are filled.
        if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(thumb)) {
            final UMImage img = new UMImage(
                    this, thumb);
            CommonUtils.shareLink(ACExpDetail.this, desc, title, url, img);
        }
    }
}
