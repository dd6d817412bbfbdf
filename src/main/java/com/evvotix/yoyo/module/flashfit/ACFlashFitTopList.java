/*
 * Screen that shows the bundled ranking page in a BridgeWebView. onCreate reads the "hero_id" and
 * "route" extras, picks the title from route, and then calls initJsBridge. initJsBridge passes
 * both values to the page in the ready event and handles goUserProfilePage by opening
 * ACMomentsList for the given user. The toolbar's share item is reused as an info button that
 * opens a score description page in ACScoreAbout.
 */
package com.evvotix.yoyo.module.flashfit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFlashFitTopList extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebController bridge;

    String route;
    String heroId;

    @Override
    public void initStatusBar() {
        // Colours the status bar with color_new_slim_dark, overriding the base class setup.
        StatusBarUtil
                .setColor(this, this.getResources().getColor(R.color.color_new_slim_dark));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);

        showBackButton();

        // Created before initJsBridge, which sends the ready event and registers a handler through
        // this controller.
        bridge = new HybridWebController(webView, "file:///android_asset/ranking_list.html");

        heroId = getIntent().getStringExtra("hero_id");
        route = getIntent().getStringExtra("route");

        // Only the exact route "TodayRank" gives the daily title; every other value gets the
        // overall title.
        if (route.equals("TodayRank")) {
            setTitle("今日钻石排行榜");
        } else {
            setTitle("总排行榜");
        }

        initJsBridge();
    }

    private void initJsBridge() {
        final JSONObject jo = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an absent extra is left out of the
            // payload instead of being sent as null.
            jo.put("hero_id", heroId);
            jo.put("route", route);
        } catch (final JSONException e) {
            Logger.logException(e);
        }

        bridge.sendReadyEvent(jo);

        bridge.registerHandler("goUserProfilePage", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                // 跳转到用户页面

                if (!TextUtils.isEmpty(data)) {
                    Log.i("html", data + "====");
                    // The page's string is passed as the member user id; null or empty data gets a
                    // flag -1 reply instead.
                    final Intent intent = new Intent(getSelf(), ACMomentsList.class);
                    intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, data);
                    startActivity(intent);
                } else {
                    callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        final MenuItem item = menu.findItem(R.id.action_share);
        // Reuses the share menu's action_share item with an info icon; its tap is handled in
        // onOptionsItemSelected.
        item.setIcon(R.drawable.ic_info_outline_white_24dp);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.action_share) {
            final Intent intent = new Intent(getSelf(), ACScoreAbout.class);
            intent.putExtra("web_url", "file:///android_asset/score_desc.html");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }

}
