/*
 * Login screen that signs in with an 11-character mobile number and password, or through a
 * third-party OAuth grant; both requests go through YoyoApi to the same loginListener. loginType
 * is set just before each request so that onLogined can store which method succeeded. On success,
 * the token, login state and profile go into Session and AppSettings. A profile without height or
 * weight sends the user to ACFillUserInfo_1; otherwise login is broadcast and any
 * Session.pendingIntent is started. A local close broadcast finishes the screen.
 */
package com.evvotix.yoyo.module.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.c.c;

import org.json.JSONObject;

import java.util.Map;

/**
 * Phone or third-party login. The login type is kept as SYS_SETTING_LOGIN_TYPE:
 * 3 phone, 1 WeChat, 2 QQ, 4 Weibo (the codes YoyoApi.bindOpenUser takes).
 */
public class ACLogin extends BaseACCompat implements View.OnClickListener {
    public static final String TAG = "ACLogin";
    private EditText mMobile;
    private EditText mPsw;
    /**
     * Starts as the phone code. onLogin or a completed OAuth grant overwrites it before each
     * request, and onLogined reads it back.
     */
    private String loginType = "3";

    /**
     * Lets another screen close this one through a local broadcast. It is registered in onCreate
     * and unregistered in onDestroy, so it never outlives the activity.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Shared by the phone and OAuth requests. A failure shows the response's errmsg. A success
     * that lacks data.user_info is shown as a server error, and nothing is saved.
     */
    private Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
            if (!JsonUtil.isSuccess(response)) {
                ToastNavigator.showMessage(ACLogin.this, response.optString("errmsg"));
                return;
            }
            JSONObject data = response.optJSONObject("data");
            JSONObject userInfo = data == null ? null : data.optJSONObject("user_info");
            if (userInfo == null) {
                ToastNavigator.showMessage(ACLogin.this, getString(R.string.http_error_server));
                return;
            }
            onLogined(data.optString("token"), userInfo);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        mMobile = (EditText) findViewById(R.id.et_mobile);
        mPsw = (EditText) findViewById(R.id.et_psw);
        // All seven buttons share onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.btn_back, R.id.btn_login, R.id.btn_reg, R.id.btn_forget_psw,
                R.id.btn_wechat, R.id.btn_qq, R.id.btn_weibo}) {
            findViewById(id).setOnClickListener(this);
        }
        // The action string must match the one the sender broadcasts on the local manager, or the
        // screen never closes.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.evvotix.yoyo.action.CLOSE_ACTIVITY_ACLONGIN"));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // Cancels requests tagged TAG, so loginListener does not run after the activity is gone.
        GlobalApplication.getInstance().cancelRequests(TAG);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                CommonUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.btn_login:
                onLogin();
                break;
            case R.id.btn_reg:
                startActivity(new Intent(this, ACReg.class));
                break;
            case R.id.btn_forget_psw:
                startActivity(new Intent(this, ACFindPsw.class));
                break;
            case R.id.btn_wechat:
                // The first argument is the type code that is sent to bindOpenUser and stored on
                // success. The second selects the platform to authorise.
                openLogin("1", c.WEIXIN);
                break;
            case R.id.btn_qq:
                openLogin("2", c.QQ);
                break;
            case R.id.btn_weibo:
                openLogin("4", c.SINA);
                break;
        }
    }

    private void onLogin() {
        String mobileStr = mMobile.getText().toString();
        String pswStr = mPsw.getText().toString();
        // Only an exact length of 11 is checked here; the characters themselves are not.
        if (TextUtils.isEmpty(mobileStr) || mobileStr.length() != 11) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_mobile));
            return;
        }
        if (TextUtils.isEmpty(pswStr)) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_psw));
            return;
        }
        // Resets to the phone code in case an earlier OAuth attempt changed it.
        loginType = "3";
        showLoadingDialog();
        new YoyoApi(this, true, loginListener).login(mobileStr, pswStr);
    }

    private void openLogin(final String type, c platform) {
        Session.getShareApi(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override public void onComplete(c platform, int action, Map<String, String> data) {
                // Set only once authorisation completes, so a failed or cancelled grant leaves the
                // previous value in place.
                loginType = type;
                showLoadingDialog();
                // A key that the platform's grant lacks is sent as null.
                new YoyoApi(ACLogin.this, true, loginListener).bindOpenUser(type,
                        data.get("access_token"), data.get("openid"), data.get("uid"));
            }

            @Override public void onError(c platform, int action, Throwable t) {
                ToastNavigator.showMessage(ACLogin.this, "授权失败");
            }

            @Override public void onCancel(c platform, int action) {
                ToastNavigator.showMessage(ACLogin.this, "授权已取消");
            }
        });
    }

    private void onLogined(String token, JSONObject userInfo) {
        // Session and settings are written before any navigation, so the next screen already sees
        // the logged-in user.
        Session.setToken(token);
        Session.setLoginState(1);
        Session.getSettingsCache().putBaseValue("SYS_SETTING_LOGIN_TYPE", loginType);
        AppSettings.setUserId(userInfo.optString("uid"));
        AppSettings.setAvatar(userInfo.optString("avatar"));
        AppSettings.setGender(userInfo.optInt("gender"));
        AppSettings.setNickName(userInfo.optString("nick"));
        AppSettings.setHeight(userInfo.optInt("height"));
        String weight = userInfo.optString("weight");
        // An empty weight is stored as "0", which the completeness check below treats as missing.
        AppSettings.setWeight(TextUtils.isEmpty(weight) ? "0" : weight);
        // A blank birthday leaves any stored birthday unchanged.
        if (!TextUtils.isEmpty(userInfo.optString("birthday"))) {
            AppSettings.setBirthday(userInfo.optString("birthday"));
        }
        // An incomplete profile (the test ACSplash uses) is filled in first, as after ACReg.
        if (AppSettings.getHeight() == 0 || AppSettings.getWeight().equals("0")) {
            // optInt also gives 0 for a missing or non-numeric height, so that case lands here
            // too. This path sends no LOGINED broadcast and leaves Session.pendingIntent set.
            startActivity(new Intent(this, ACFillUserInfo_1.class));
            finish();
            return;
        }
        // Sent twice: once on the local manager for in-process receivers, and once as a normal
        // broadcast limited to this package by setPackage, carrying the token.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED"));
        sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED")
                .setPackage(getPackageName())
                .putExtra("token", token));
        if (Session.pendingIntent != null) {
            // Cleared before starting, so the same intent is not replayed on a later login.
            Intent next = Session.pendingIntent;
            Session.pendingIntent = null;
            startActivity(next);
        }
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the share API is what delivers the OAuth result to the UMAuthListener in
        // openLogin.
        Session.getShareApi(this).onActivityResult(requestCode, resultCode, data);
    }
}
