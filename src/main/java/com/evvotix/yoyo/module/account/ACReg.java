/*
 * Runs the sign-up screen. The user enters an 11-character mobile number, requests an SMS code,
 * enters the 6-character code and a password, ticks the agreement box and submits. Both server
 * calls are JSON POSTs queued on the application's shared Volley queue under TAG, and onDestroy
 * cancels them along with any running countdown. A successful code request starts a 60-second
 * CodeCountDownTimer that keeps the code button disabled while it shows the seconds left. A
 * successful registration stores the login state, token and profile, sends a local broadcast, and
 * moves on to ACFillUserInfo_1.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Md5Utils;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACReg extends BaseACCompat {
    public static final String TAG = "ACReg";
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    @Bind(R.id.et_mobile) EditText mMobile;
    @Bind(R.id.et_code) EditText mCode;
    @Bind(R.id.et_psw) EditText mPsw;
    @Bind(R.id.btn_get_code) Button mBtnGetCode;
    @Bind(R.id.btn_reg) LinearLayout mBtnReg;
    @Bind(R.id.btn_show_psw) ImageButton mBtnShowPsw;
    @Bind(R.id.text_agreement) CheckBox mCheckBox;
    /**
     * False until onBtnShowPsw first reveals the password; every call flips it along with the icon
     * and the transformation.
     */
    private boolean mPswVisible = false;
    /**
     * Holds the most recent countdown so onDestroy can cancel it; it stays null until a code
     * request succeeds.
     */
    private CodeCountDownTimer mTimer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reg);
        // Binding must come after setContentView so the ids resolve, and before mPsw is used on
        // the next line.
        ButterKnife.bind(this);
        mPsw.setOnEditorActionListener(mEditorActionListener);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling every request tagged TAG keeps late responses from updating views after the
        // screen has been destroyed.
        GlobalApplication.getInstance().cancelRequests(TAG);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @OnClick(R.id.btn_back) public void onBtnBack() {
        CommonUtils.hideKeyboard(this);
        finish();
    }

    @OnClick(R.id.btn_get_code) public void onBtnCode() {
        String mobileStr = mMobile.getText().toString();
        // Only the length is checked: a 10-character entry is rejected, while any 11 characters
        // pass with no digit check.
        if (TextUtils.isEmpty(mobileStr) || mobileStr.length() != 11) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_mobile));
            return;
        }
        // The button is disabled before sending so a second tap cannot queue another request.
        // Every failure path below re-enables it, while on success the timer's onFinish does.
        mBtnGetCode.setEnabled(false);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mobile", mobileStr);
            jsonRequest.put("action", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request =
                new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/Sms/SendCode",
                        CommonUtils.addCommonParams(jsonRequest),
                        new Response.Listener<JSONObject>() {
                            public void handleResponse(JSONObject response) {
                                try {
                                    int errno = response.optInt("errno");
                                    // errno 0 means the code was sent; any other value shows the
                                    // server's errmsg and lets the user try again.
                                    switch (errno) {
                                        case 0:
                                            // 60000 ms with 1000 ms ticks makes the button show
                                            // about 60 first and then one less each second, until
                                            // onFinish re-enables it.
                                            CodeCountDownTimer timer = new CodeCountDownTimer(60000, 1000);
                                            timer.start();
                                            // Saving the timer lets onDestroy cancel it; this
                                            // replaces any earlier reference.
                                            mTimer = timer;
                                            break;
                                        default:
                                            ToastNavigator.showMessage(ACReg.this, response.optString("errmsg"));
                                            mBtnGetCode.setEnabled(true);
                                            break;
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, e.toString());
                                    ToastNavigator.showMessage(ACReg.this, getString(R.string.http_error_server));
                                    mBtnGetCode.setEnabled(true);
                                }
                            }

                            @Override public void onResponse(JSONObject response) {
                                handleResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    // Network and HTTP failures arrive here instead of onResponse, so the button
                    // is re-enabled here too.
                    @Override public void onErrorResponse(VolleyError error) {
                        mBtnGetCode.setEnabled(true);
                        ToastNavigator.showMessage(ACReg.this, VolleyErrors.getErrorMessage(error));
                    }
                });
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @OnClick(R.id.btn_show_psw) public void onBtnShowPsw() {
        // The length is read first so that, after the transformation changes, setSelection puts
        // the cursor back at the end of the text.
        String pswStr = mPsw.getText().toString();
        if (!mPswVisible) {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_open);
            mPswVisible = true;
            mPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_hide);
            mPswVisible = false;
            mPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mPsw.setSelection(pswStr.length());
    }

    /**
     * The keyboard's send action on the password field submits by clicking mBtnReg, so it runs
     * onSend through the same listener as a tap. It returns true for every action id, so other
     * editor actions are consumed as well.
     */
    private TextView.OnEditorActionListener mEditorActionListener =
            new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:
                            mBtnReg.performClick();
                            break;
                    }
                    return true;
                }
            };

    @OnClick(R.id.btn_reg) public void onSend() {
        // The agreement box is checked first, so an unticked box is reported before any field
        // error.
        if(!mCheckBox.isChecked()) {
            ToastNavigator.makeToast(getResources().getString(R.string.register_no_check));
            return;
        }
        String mobileStr = mMobile.getText().toString();
        String codeStr = mCode.getText().toString();
        String pswStr = mPsw.getText().toString();

        if (TextUtils.isEmpty(mobileStr) || mobileStr.length() != 11) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_mobile));
            return;
        }
        // The code must be exactly 6 characters, while the password only has to be non-empty.
        if (TextUtils.isEmpty(codeStr) || codeStr.length() != 6) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_code));
            return;
        }
        if (TextUtils.isEmpty(pswStr)) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_psw));
            return;
        }

        // The button is disabled and the loading dialog shown before queuing; both the response
        // and the error paths dismiss the dialog and re-enable the button.
        mBtnReg.setEnabled(false);

        showLoadingDialog();
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mobile", mobileStr);
            jsonRequest.put("vcode", codeStr);
            // the password is sent as an MD5 hash of password plus salt
            jsonRequest.put("passwd",
                    Md5Utils.md5(pswStr + "YOUR_PASSWORD_SALT"));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/userInfo/regist",
                CommonUtils.addCommonParams(jsonRequest),
                new Response.Listener<JSONObject>() {
                    public void handleResponse(JSONObject response) {
                        try {
                            // On errno 0, getJSONObject throws when data or user_info is missing,
                            // which sends control to the catch block with the generic server error
                            // message.
                            int errno = response.optInt("errno");
                            switch (errno) {
                                case 0:
                                    Session.setLoginState(1);
                                    JSONObject sessData =
                                            response.getJSONObject("data");
                                    String token = sessData.optString("token");
                                    Session.setToken(token);

                                    JSONObject userInfo =
                                            sessData.getJSONObject("user_info");
                                    AppSettings.setUserId(userInfo.optString("uid"));
                                    AppSettings.setAvatar(
                                            userInfo.optString("avatar"));
                                    AppSettings.setGender(userInfo.optInt("gender"));
                                    AppSettings.setNickName(userInfo.optString("nick"));
                                    AppSettings.setNickName(userInfo.optString("nick"));
                                    // LocalBroadcastManager delivers this intent only to receivers
                                    // registered with it inside this app process.
                                    LocalBroadcastManager.getInstance(ACReg.this)
                                            .sendBroadcast(new Intent(
                                                    "com.evvotix.yoyo.action.CLOSE_ACTIVITY_ACLONGIN"));
                                    startActivity(new Intent(ACReg.this,
                                            ACFillUserInfo_1.class));
                                    // Finishing here keeps the back button on the next screen from
                                    // returning to the sign-up form.
                                    finish();
                                    break;
                                default:
                                    ToastNavigator
                                            .showMessage(ACReg.this, response.optString("errmsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(ACReg.this, getString(R.string.http_error_server));
                        } finally {
                            // The finally block dismisses the dialog whether parsing succeeded,
                            // failed or threw.
                            LoadingDialog.dismiss();
                        }
                        // This runs after every parsed response, including the success path that
                        // has already called finish.
                        mBtnReg.setEnabled(true);
                    }

                    @Override public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                mBtnReg.setEnabled(true);
                ToastNavigator.showMessage(ACReg.this, VolleyErrors.getErrorMessage(error));
                LoadingDialog.dismiss();
            }
        });
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @OnClick(R.id.btn_agreement) public void onBtnAgreement() {
        Intent intent = new Intent(this, ACWebview.class);
        // The agreement page is loaded from the app's own assets folder, not from the server.
        intent.putExtra("url", "file:///android_asset/agreement.html");
        startActivity(intent);
    }

    /**
     * It is an inner class so onTick and onFinish can reach mBtnGetCode and getString of the
     * enclosing activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            mBtnGetCode.setEnabled(false);
            // Integer division drops the milliseconds: 45300 ms left shows 45, followed by the
            // acreg_text_code text.
            String timeCost = millisUntilFinished / 1000 + getString(R.string.acreg_text_code);
            mBtnGetCode.setText(timeCost);
        }

        @Override public void onFinish() {
            // At the end of the countdown the button switches to the retry label and becomes
            // clickable again.
            mBtnGetCode.setText(R.string.acreg_btn_code_retry);
            mBtnGetCode.setEnabled(true);
        }
    }
}
