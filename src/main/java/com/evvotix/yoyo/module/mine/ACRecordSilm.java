/*
 * Shows an asset web page in a bridged web view and lets the page open a native slim report
 * screen. onCreate inflates the layout and binds webView, then builds the HybridWebController over
 * it before registerHandlers runs, so the bridge exists when handlers are added. The page calls
 * goSlimDetailPage with a JSON string. A non-empty string is parsed and handed to openSlimReport,
 * which starts ACSlimReport with the record's run_id.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import org.json.JSONException;
import org.json.JSONObject;

public class ACRecordSilm extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebController bridge;

    private void registerHandlers() {
        bridge.sendReady();

        bridge.registerHandler("goSlimDetailPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty string gets an error reply through the callback instead of navigation.
                // A non-empty string that is not valid JSON only prints a stack trace and sends no
                // reply.
                if (data.length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        openSlimReport(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }

    public void openSlimReport(JSONObject record) {
        // optString returns an empty string when run_id is missing, so the report screen still
        // starts, with an empty run_id extra.
        String run_id = record.optString("run_id");
        Intent intent = new Intent(ACRecordSilm.this.getSelf(), ACSlimReport.class);
        intent.putExtra("run_id", run_id);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrecord_silm);
        ButterKnife.bind(this);
        setTitle("瘦身记录");
        showBackButton();
        bridge = new HybridWebController(webView, "file:///android_asset/slim_record.html");
        registerHandlers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
