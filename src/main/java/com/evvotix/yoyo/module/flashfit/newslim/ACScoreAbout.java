/*
 * Shows one of two pages in a BridgeWebView through HybridWebController. parseIntent picks the
 * page. With a "web_url" extra it loads that URL as the explanation screen and leaves the menu
 * empty. Without the extra it loads my_score.html, sets isMyScore and asks for a menu rebuild so
 * an info item appears. That item starts a new ACScoreAbout with web_url pointing to
 * score_desc.html. parseIntent must run before the controller is built and before setTitle,
 * because both read the fields it sets.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

/**
 * ACScoreAbout  分数说明
 */
public class ACScoreAbout extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;

    /**
     * Set by parseIntent from the intent before the controller reads it.
     */
    private String url = "";
    private String title = "";
    private boolean isMyScore = false;
    HybridWebController jsBridge;
    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_new_slim_dark));
    }

    @Override
    public void setActionBarElevation(int elevation) {
        // Ignores the requested value and always passes 0, so the action bar has no shadow.
        super.setActionBarElevation(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);
        showBackButton();

        parseIntent(getIntent());
        jsBridge = new HybridWebController(webView, url, true);

        setTitle(title);

        loadPage();
    }

    private void loadPage() {
        // Loading is triggered only by sending the ready signal to the controller.
        jsBridge.sendReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge.destroy();
        jsBridge = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isMyScore) {
            // Reuses the share menu but turns its single item into an info button with a new icon
            // and title.
            getMenuInflater().inflate(R.menu.menu_share, menu);
            menu.findItem(R.id.action_share).setIcon(R.drawable.ic_info_outline_white_24dp);
            menu.findItem(R.id.action_share).setTitle("钻石说明");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // The new instance gets web_url, so its parseIntent takes the explanation branch and
            // shows no menu item.
            Intent slimIntent = new Intent(ACScoreAbout.this.getSelf(), ACScoreAbout.class);
            slimIntent.putExtra("web_url", "file:///android_asset/score_desc.html");
            startActivity(slimIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void parseIntent(Intent intent) {
        if (intent != null && intent.hasExtra("web_url")) {
            url = intent.getStringExtra("web_url");
            title = "钻石说明";
            isMyScore = false;
        } else {
            url = "file:///android_asset/my_score.html";
            title = "我的钻石";
            isMyScore = true;
            // Asks for the options menu to be rebuilt so onCreateOptionsMenu runs with isMyScore
            // now set to true.
            invalidateOptionsMenu();
        }
    }
}
