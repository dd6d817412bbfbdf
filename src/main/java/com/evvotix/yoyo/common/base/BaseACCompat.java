/*
 * Builds the title bar on either the support ActionBar or the title_bar_* views, whichever the
 * layout has, and adds toast, dialog, login-expiry and analytics helpers. Each title-bar method
 * looks its view up by id and skips quietly when the view is absent. So one class serves layouts
 * with either kind of bar. Subclasses override the two right-menu hooks to handle the right
 * button.
 */
package com.evvotix.yoyo.common.base;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONObject;

/**
 * 带标题栏、加载框和提示的 Activity 基类。
 * 标题栏可以是 ActionBar(Toolbar)，也可以是布局中 id 为 title_bar_* 的视图
 */
public class BaseACCompat extends BaseAC {

    private boolean rightIsImage = false;

    /**
     * Runs after onCreate has set the content view, so the theme's action bar is ready; the
     * elevation is 4dp converted to pixels.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initStatusBar();
        setActionBarElevation(dpToPx(4));
    }

    public void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark));
    }

    public void setActionBarElevation(int elevation) {
        // getSupportActionBar is null for themes without an action bar; those screens rely on the
        // title_bar_* views instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    public BaseACCompat getSelf() {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the ActionBar title and the centred custom title, so either kind of bar
        // shows it.
        super.setTitle(title);
        View center = findViewById(R.id.title_bar_center_tv);
        if (center instanceof TextView) {
            ((TextView) center).setText(title);
        }
    }

    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        View back = findViewById(R.id.title_bar_left_tv);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the ActionBar up arrow handled in onSupportNavigateUp.
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Returning true marks the up navigation as handled.
        return true;
    }

    public void initTitleBar() {
        // Call after setContentView so findViewById can find the title bar views.
        showBackButton();
        View right = findViewById(R.id.title_bar_right_tv);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at click time, so the choice follows the latest
                    // setRightImageRes. Nothing shown sets it back to false, so once an image is
                    // set, clicks keep going to the image hook.
                    if (rightIsImage) {
                        onRightImageMneuClick(v);
                    } else {
                        onRightTextMneuClick(v);
                    }
                }
            });
        }
    }

    public void showRightText(String text) {
        // Assumes title_bar_right_tv is a TextView; another view type makes the cast throw.
        TextView right = (TextView) findViewById(R.id.title_bar_right_tv);
        if (right != null) {
            right.setText(text);
            right.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightText() {
        View right = findViewById(R.id.title_bar_right_tv);
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }

    public void setRightImageRes(int resId) {
        TextView right = (TextView) findViewById(R.id.title_bar_right_tv);
        if (right != null) {
            rightIsImage = true;
            // Clears the text and puts the icon as a left compound drawable, so the same view
            // serves as an image button.
            right.setText("");
            right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            right.setVisibility(View.VISIBLE);
        }
    }

    /** @param color 如 "#a0000000" */
    public void setTitleBarColor(String color) {
        View bar = findViewById(R.id.title_bar_rl);
        if (bar != null) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
            bar.setBackgroundColor(Color.parseColor(color));
        }
    }

    /** 0 表示去掉背景 */
    public void setTitleBarColorRes(int resId) {
        View bar = findViewById(R.id.title_bar_rl);
        if (bar != null) {
            bar.setBackgroundResource(resId);
        }
    }

    /**
     * Empty hooks for subclasses; initTitleBar calls one of them.
     */
    public void onRightImageMneuClick(View view) {
    }

    public void onRightTextMneuClick(View view) {
    }

    public void showToast(String message) {
        ToastNavigator.makeToast(this, message);
    }

    public void showJsonMessage(JSONObject response) {
        // optString gives "" when the response has no errmsg.
        showToast(response.optString("errmsg"));
    }

    public void showError(VolleyError error) {
        showToast(VolleyErrors.getErrorMessage(error, this));
    }

    public void showLoading() {
        // Unlike BaseAC.beginLoading, this does not touch the loading counter, so pair it with
        // hideLoading and not endLoading.
        LoadingDialog.showLoading(this);
    }

    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    public void showLoadingDialog() {
        LoadingDialog.showLoading(this);
    }

    /** 服务器返回登录过期(errno -18): 本地退出并打开登录页 */
    public void onLoginExpired() {
        // Clears the local login first; checkLogin then sees a logged-out user and opens the login
        // page.
        CommonUtils.logoutQuietly();
        ToastNavigator.checkLogin(this);
    }

    /** 帐号在别处登录或被移除 */
    public void showLogoutDialog() {
        // The dialog has only a positive button; the user can leave only through it, which ends in
        // onLoginExpired.
        LoadingDialog.showConfirm(this, "登录已失效,请重新登录", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onLoginExpired();
            }
        });
    }

    public boolean isLoggedIn() {
        return CommonUtils.isLoggedIn();
    }

    public int dpToPx(float dp) {
        // Shares the fragment helper so Activities and Fragments round density the same way.
        return BaseFRCompat.dpToPx(this, dp);
    }

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** 统计事件 */
    public void logEvent(String eventId) {
        // logEvent and trackEvent are the same call under two names.
        CommonUtils.logUmengEvent(this, eventId);
    }

    public void trackEvent(String eventId) {
        CommonUtils.logUmengEvent(this, eventId);
    }
}
