/*
 * Activity that hosts one of two bundled sports pages, chosen by the "is_newsm" extra, in a
 * BridgeWebView. setupWebView passes "hero_id" and "slim_index" to the page in the ready event. It
 * registers saveFinish, which posts a RefreshEvent(true) on the default EventBus and closes the
 * screen, and also adds the controller's confirm handler. The toolbar OK item asks the page to
 * save by calling its saveSlimSports handler.
 */
package com.evvotix.yoyo.module.flashfit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ACSmilSportAdd extends BaseACCompat {

    HybridWebController bridge;
    private String heroId;
    private String slimIndex;
    BridgeWebView webView;

    protected void setupWebView() {
        final Intent intent = getIntent();

        // The view is looked up directly, so setupWebView must run after setContentView, as
        // onCreate does.
        webView = (BridgeWebView) findViewById(R.id.webView);

        if (intent.getBooleanExtra("is_newsm", false)) {
            bridge = new HybridWebController(webView, "file:///android_asset/slimsm_sports.html");
        } else {
            bridge = new HybridWebController(webView, "file:///android_asset/slim_sports.html");
        }

        heroId = intent.getStringExtra("hero_id");
        slimIndex = intent.getStringExtra("slim_index");

        final JSONObject jo = new JSONObject();
        try {
            jo.put("hero_id", heroId);
            jo.put("slim_index", slimIndex);
            // Sent inside the try, so a failing put means the page receives no ready event at all.
            bridge.sendReadyEvent(jo);
        } catch (final JSONException e) {
            Logger.logException(e);
        }

        bridge.registerHandler("saveFinish", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                // 关闭这个页面
                EventBus.getDefault().post(new RefreshEvent(true));
                // The event is posted before finish so subscribers can refresh the screen that is
                // returned to.
                finish();
            }
        });

        bridge.registerConfirmHandler(this);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dietplan_courselist);
        showBackButton();
        setupWebView();
        setTitle("选择其他运动");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            // Calls the page with empty data and no callback; the screen closes only when the page
            // later calls saveFinish.
            bridge.callHandler("saveSlimSports", "", null);
        }
        return super.onOptionsItemSelected(item);
    }

}
