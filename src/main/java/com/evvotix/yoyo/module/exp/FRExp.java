/*
 * Fragment that shows the bundled article list page in a BridgeWebView and turns the page's
 * navigation requests into ACExpDetail launches. onCreateView binds the view, creates the
 * HybridWebController and registers two JS handlers. goArticleDetailPage opens the bundled detail
 * page for an article, and goLinkPage opens an arbitrary link with its title and share info and
 * reports the click. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evvotix.yoyo.module.exp;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FRExp extends BaseFR {

    private static final String TAG = "FRExp";

    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    private HybridWebController bridge;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered per fragment, not per view, so it stays active while the view
        // is recreated.
        receiver.register(getActivity());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_exp, container, false);
        ButterKnife.bind(this, view);

        // onCreateView can run again for the same fragment; the previous controller is destroyed
        // first so only one stays bound to the new mWebView.
        if (bridge != null) {
            bridge.destroy();
        }
        bridge = new HybridWebController(mWebView, "file:///android_asset/article_list.html");
        registerJsHandlers();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            receiver.unregister(getActivity());
        }
        // Destroys the controller from the most recent onCreateView.
        bridge.destroy();
        bridge = null;
    }

    @Override
    public void onUserInvisible() {
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openArticleDetail(final String articleId) {
        final Intent intent = new Intent(this.getActivity(), ACExpDetail.class);
        // The page's raw string is forwarded unchanged; ACExpDetail parses it as JSON with "id"
        // and "title" fields.
        intent.putExtra("customShareBtn", true);
        intent.putExtra("articleId", articleId);
        intent.putExtra("url", "file:///android_asset/article_detail.html");
        startActivity(intent);
    }

    private void registerJsHandlers() {
        bridge.sendReady();

        bridge.registerHandler("goArticleDetailPage", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                // An empty string is rejected with a flag -1 reply instead of opening a screen.
                if (data.length() > 0) {
                    openArticleDetail(data);
                } else {
                    callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

        bridge.registerHandler("goLinkPage", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                try {
                    // A missing key becomes "" through optString. Invalid JSON is only logged: no
                    // screen opens and the page gets no reply.
                    final JSONObject jo = new JSONObject(data);
                    final String url = jo.optString("href");
                    final String title = jo.optString("title");
                    final String shareInfo = jo.optString("share_info");
                    final Intent intent = new Intent(FRExp.this.getActivity(), ACExpDetail.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("share_info", shareInfo);
                    startActivity(intent);
                    // The click is reported only after the activity has been started.
                    reportLinkClick(title);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void reportLinkClick(final String title) {
        final Map kv = new HashMap<>();
        // The title is stored with a leading colon, e.g. "Tips" becomes ":Tips".
        kv.put("link_info", ":" + title);
        CommonUtils.logUmengEvent(getActivity(), "click_web_link", kv);
    }

    private MsgBR receiver = new MsgBR();

    public class MsgBR extends BroadcastReceiver {

        /**
         * Obtained from the first context passed in and then reused for both registering and
         * unregistering.
         */
        LocalBroadcastManager broadcastManager = null;

        public void register(final Context context) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.LOGINED");
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(final Context context) {
            // Any IllegalArgumentException from unregistering is ignored.
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (final IllegalArgumentException e) {

            }
        }

        private LocalBroadcastManager getBroadcastManager(final Context context) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return broadcastManager;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null or empty action becomes "", so the equals check below cannot hit a null.
            final String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();

            if (action.equals("com.evvotix.yoyo.action.LOGINED")) {
                onUserInvisible();
            }

        }
    }
}
