/*
 * Lets a user reset a password by phone. The user enters an 11-character mobile number and
 * requests an SMS code, then submits a 6-character code and a new password of at least 6
 * characters. onBtnCode posts to the send-code endpoint and, on success, starts a 60-second
 * countdown that keeps the code button disabled. onSend posts the reset and, on success, opens the
 * login screen and closes this one. Both requests are queued under TAG, so onDestroy can cancel
 * any still pending and also stop the timer.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Md5Utils;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFindPsw extends BaseACCompat {

    /**
     * Both request handlers tag their queued requests with this value, and onDestroy cancels
     * requests by it.
     */
    public static final String TAG = "ACReg";

    @Bind(R.id.et_mobile)
    EditText mMobile;

    @Bind(R.id.et_code)
    EditText mCode;

    @Bind(R.id.et_psw)
    EditText mPsw;

    @Bind(R.id.btn_get_code)
    Button mBtnGetCode;

    @Bind(R.id.btn_finish)
    LinearLayout mBtnFinish;

    @Bind(R.id.btn_show_psw)
    ImageButton mBtnShowPsw;

    /**
     * Created only after a successful send-code response, so it stays null until then, which is
     * why onDestroy checks it.
     */
    private CodeCountDownTimer mCountDownTimer;

    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        CommonUtils.hideKeyboard(this);
        finish();
    }

    @OnClick(R.id.btn_get_code)
    public void onBtnCode() {
        String mobile = mMobile.getText().toString();

        // Only the length is checked, not the characters, so a 10-character entry is rejected
        // while any 11 characters pass.
        if(TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_mobile));
            return;
        }

        // Disabled before the request so repeat taps cannot queue a second send. Every failure
        // path below re-enables it, while on success the countdown timer controls it.
        mBtnGetCode.setEnabled(false);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("action", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/Sms/SendCode",
                CommonUtils.addCommonParams(jsonObj),
                new Response.Listener<JSONObject> () {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A false result from handleSessionError ends handling here, before
                            // errno is read.
                            if (!CommonUtils.handleSessionError(ACFindPsw.this, response)) {
                                return;
                            }

                            // optInt returns 0 when "errno" is absent, so a response without that
                            // key takes the success branch.
                            final int errno = response.optInt("errno");

                            switch (errno) {
                                case 0:
                                    // 60000 ms in total with 1000 ms ticks, so the button label
                                    // changes once per second for a minute.
                                    mCountDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
                                    mCountDownTimer.start();
                                    break;

                                default:
                                    ToastNavigator.showMessage(ACFindPsw.this, response.optString("errmsg"));
                                    mBtnGetCode.setEnabled(true);
                                    break;
                            }

                        } catch (Exception e) {
                            // Any exception while reading the response is reported as a server
                            // error, and the button is re-enabled so the user can retry.
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(ACFindPsw.this, getString(R.string.http_error_server));
                            mBtnGetCode.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the button is re-enabled so the user can
                        // request the code again.
                        mBtnGetCode.setEnabled(true);
                        ToastNavigator.showMessage(ACFindPsw.this, VolleyErrors.getErrorMessage(error));
                    }
                });

        GlobalApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    @OnClick(R.id.btn_finish)
    public void onSend() {
        final String mobile = mMobile.getText().toString();
        final String vcode = mCode.getText().toString();
        final String passwd = mPsw.getText().toString();

        // Checks run in the order mobile, code, password, and the first failure shows its message
        // and stops. For example, a valid mobile with a 5-character code reports only the code
        // error.
        if(TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_mobile));
            return;
        } else if(TextUtils.isEmpty(vcode) || vcode.length() != 6) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_code));
            return;
        } else if(TextUtils.isEmpty(passwd) || passwd.length() < 6) {
            ToastNavigator.showMessage(this, getString(R.string.acreg_err_need_psw));
            return;
        }

        // Disabled together with showing the loading dialog, and the response and error callbacks
        // below undo both.
        mBtnFinish.setEnabled(false);

        showLoadingDialog();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("vcode", vcode);
            // The password is sent as a salted hash
            jsonObj.put("passwd", Md5Utils.md5(passwd + "YOUR_PASSWORD_SALT"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/userInfo/resetPasswd",
                CommonUtils.addCommonParams(jsonObj),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!CommonUtils.handleSessionError(ACFindPsw.this, response)) {
                                return;
                            }

                            final int errno = response.optInt("errno");

                            switch (errno) {
                                case 0:
                                    // On success the login screen is opened and this activity is
                                    // finished, so Back does not return to the reset form.
                                    startActivity(new Intent(ACFindPsw.this, ACLogin.class));
                                    ACFindPsw.this.finish();
                                    break;

                                default:
                                    ToastNavigator.showMessage(ACFindPsw.this, response.optString("errmsg"));
                                    break;
                            }

                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(ACFindPsw.this, getString(R.string.http_error_server));
                        }

                        // Placed after both the switch and the catch, so the dialog closes and the
                        // button comes back on every path that gets past the session check.
                        LoadingDialog.dismiss();
                        mBtnFinish.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        mBtnFinish.setEnabled(true);
                        ToastNavigator.showMessage(ACFindPsw.this, VolleyErrors.getErrorMessage(error));
                    }
                });

        GlobalApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * Tracks the toggle state; it starts false, so the first tap on the eye button reveals the
     * text.
     */
    private boolean passwordVisible = false;

    @OnClick(R.id.btn_show_psw)
    public void onBtnShowPsw() {
        // The text is read first so the cursor can be put after its last character once the
        // display mode changes.
        String psw = mPsw.getText().toString();

        if(!passwordVisible) {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_open);
            passwordVisible = true;

            // HideReturnsTransformationMethod shows the characters plainly, while
            // PasswordTransformationMethod in the other branch masks them.
            mPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_hide);
            passwordVisible = false;

            mPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        mPsw.setSelection(psw.length());
    }

    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's send action submits, through performClick, so onSend's
            // validation and button handling still apply. Returning true for every action marks it
            // as handled.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mBtnFinish.performClick();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_findpsw);
        // Binding must follow setContentView so the views exist, and the listener below needs mPsw
        // to be bound.
        ButterKnife.bind(this);

        mPsw.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the tagged requests keeps their callbacks from touching this activity's views
        // after it is destroyed.
        GlobalApplication.getInstance().cancelRequests(TAG);

        if (mCountDownTimer != null) {
            // Stops further ticks, which would otherwise keep updating the button after
            // destruction.
            mCountDownTimer.cancel();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's mBtnGetCode and
     * getString.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Each tick disables the button again. The label is the whole seconds left followed by
            // a string resource; for example, 59400 ms gives 59 and then that text.
            mBtnGetCode.setEnabled(false);
            mBtnGetCode.setText(millisUntilFinished / 1000 + getString(R.string.acreg_text_code));
        }

        public void onFinish() {
            // When the countdown ends, the label switches to the retry text and the button is
            // enabled again.
            mBtnGetCode.setText(R.string.acreg_btn_code_retry);
            mBtnGetCode.setEnabled(true);
        }
    }
}
