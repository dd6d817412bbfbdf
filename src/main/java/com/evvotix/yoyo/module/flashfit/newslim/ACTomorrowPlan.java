/*
 * Shows tomorrow_plan.html in a BridgeWebView and lets the page open a user's moments list. The
 * "goUserProfilePage" handler uses the raw data string as a user id and starts ACMomentsList with
 * it under MEMBER_USERID_KEY. Null or empty data instead gets a flag -1 callback. The controller
 * is built in onCreate after ButterKnife.bind and is destroyed and cleared in onDestroy.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONObject;

/**
 * ACTomorrowPlan 明天计划
 */
public class ACTomorrowPlan extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebController jsBridge;

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_new_slim_dark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);
        showBackButton();
        jsBridge = new HybridWebController(webView, "file:///android_asset/tomorrow_plan.html");
        setTitle("明日计划");
        registerHandlers();
    }

    private void registerHandlers() {
        JSONObject jsonObject = new JSONObject();
        // The ready signal goes out before the handler is registered.
        jsBridge.sendReady();
        jsBridge.registerHandler("goUserProfilePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // TextUtils.isEmpty covers null as well as "".
                if (!TextUtils.isEmpty(data)) {
                    Log.i("html", data + "====");
                    Intent intent = new Intent(ACTomorrowPlan.this.getSelf(), ACMomentsList.class);
                    intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, data);
                    startActivity(intent);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the controller is destroyed here; the web view field is left to the unbinding.
        jsBridge.destroy();
        jsBridge = null;
    }
}
