/*
 * Second profile step, where the user picks height and weight on two horizontal wheels and the
 * finish button sends the profile gathered in AppSettings to the server through
 * YoyoApi.updateUserInfo. Each wheel writes its current value into a label, and onSend reads the
 * labels rather than the wheels. On success, height and weight are saved locally, the session is
 * marked logged in, LOGINED is broadcast and ACMain opens. On failure the button is enabled again
 * and the server's errmsg is shown. Both back paths return to ACFillUserInfo_1.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.WheelViewH;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 完善个人信息_2
 */
public class ACFillUserInfo_2 extends BaseACCompat {
    @Bind(R.id.wheelView)
    WheelViewH mWheelView;
    @Bind(R.id.wheelView2)
    WheelViewH mWheelView2;

    @Bind(R.id.text_height)
    TextView mTextHeight;
    @Bind(R.id.text_weight)
    TextView mTextWeight;

    @Bind(R.id.btn_finish)
    Button mBtnFinish;
    LocalBroadcastManager broadcastManager;

    private static final String TAG = "ACFillUserInfo_2";

    /**
     * The height wheel lists 50 to 220 (171 items, value = index + 50) and the weight wheel lists
     * 20 to 200 (181 items, value = index + 20). For gender 2, index 110 gives 160 and index 25
     * gives 45. Otherwise 120 gives 170 and 40 gives 60. The labels are set directly to the same
     * numbers because the listeners are attached only afterwards.
     */
    private void initWheels() {
        // Created here so that register can send the local LOGINED broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        ArrayList<String> lst = new ArrayList<>();
        for (int i = 0; i < 171; i++) {
            lst.add("" + (i + 50));
        }
        mWheelView.setItems(lst);
        mWheelView.setSelection(AppSettings.getGender() == 2 ? 110 : 120);
        mTextHeight.setText("" + (AppSettings.getGender() == 2 ? 160 : 170));

        lst = new ArrayList<>();
        for (int i = 0; i < 181; i++) {
            lst.add("" + (i + 20));
        }
        mWheelView2.setItems(lst);
        mWheelView2.setSelection(AppSettings.getGender() == 2 ? 25 : 40);
        mTextWeight.setText("" + (AppSettings.getGender() == 2 ? 45 : 60));

        // Both selection and scrolling update the label, so it follows the wheel while it moves
        // and onSend sends whatever value it shows.
        mWheelView.setOnWheelChangedListener(new WheelViewH.OnWheelChangedListener() {
            @Override
            public void onItemSelected(int newValue, String newVal) {
                mTextHeight.setText(newVal);
            }

            @Override
            public void onItemScrolled(int newValue, String newVal) {
                mTextHeight.setText(newVal);
            }
        });
        mWheelView2.setOnWheelChangedListener(new WheelViewH.OnWheelChangedListener() {
            @Override
            public void onItemSelected(int newValue, String newVal) {
                mTextWeight.setText(newVal);
            }

            @Override
            public void onItemScrolled(int newValue, String newVal) {
                mTextWeight.setText(newVal);
            }
        });
    }

    /**
     * params are positional: 0 nickname, 1 gender, 2 height, 3 weight, 4 avatar, 5 birthday, 6
     * push id, in the order onSend passes them. The success path reads back indexes 2 and 3.
     */
    private void register(final String... params) {
        new YoyoApi(ACFillUserInfo_2.this, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject result) {
                if (JsonUtil.isSuccess(result)) {
                    LoadingDialog.dismissAll();
                    // Height is parsed to an int from the label text, so "170" becomes 170, while
                    // weight is stored as the string.
                    AppSettings.setHeight(Integer.parseInt(params[2]));
                    AppSettings.setWeight(params[3]);
                    Session.setLoginState(1);
                    if (broadcastManager != null)
                        broadcastManager.sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED"));
                    // The system broadcast is limited to this app's package and carries the
                    // session token, while the local one carries no extras.
                    sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED")
                            .setPackage(getPackageName())
                            .putExtra("token", Session.getToken()));
                    goToMain();
                } else {
                    // Turns the finish button back on after onSend disabled it, so the user can
                    // retry.
                    mBtnFinish.setEnabled(true);
                    ToastNavigator.showMessage(ACFillUserInfo_2.this, result.optString("errmsg"));
                    LoadingDialog.dismissAll();
                }
            }
        }).updateUserInfo(params);
    }

    public void goToMain() {
        startActivity(new Intent(ACFillUserInfo_2.this, ACMain.class));
        finish();
    }

    /**
     * System back and the on-screen back button both start step one again and finish this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ACFillUserInfo_2.this, ACFillUserInfo_1.class));
        finish();
    }

    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        startActivity(new Intent(ACFillUserInfo_2.this, ACFillUserInfo_1.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fill_user_info_2);
        ButterKnife.bind(this);
        initWheels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance().cancelRequests(TAG);
        // Closes any loading dialog still open if the activity is destroyed before a response
        // arrives.
        LoadingDialog.dismissAll();
    }

    @OnClick(R.id.btn_finish)
    public void onSend() {
        showLoadingDialog();
        final String weight = mTextWeight.getText().toString();
        final String height = mTextHeight.getText().toString();

        // Keeps the button disabled until the response arrives. Only the failure path turns it
        // back on, since success leaves the screen.
        mBtnFinish.setEnabled(false);

        String avatar = AppSettings.getAvatar();
        // With no stored avatar URL, gender 1 gets the boy default image URL and any other value
        // gets the girl one.
        if (TextUtils.isEmpty(avatar)) {
            avatar = AppSettings.getGender() == 1
                    ? "http://img.fitness.example/default_boy_160.jpg"
                    : "http://img.fitness.example/default_girl_160.jpg";
        }
        // With no push id, null is sent; YoyoApi.updateUserInfo wraps the id in the installation JSON.
        String pushData = TextUtils.isEmpty(AppSettings.getPushId()) ? null : AppSettings.getPushId();
        // The order of arguments here must match the indexes register reads back. height and
        // weight are already Strings, so appending "" leaves them unchanged.
        register(AppSettings.getNickName(), AppSettings.getGender() + "", height + "", weight + "", avatar, AppSettings.getBirthday(), pushData);
    }
}
