/*
 * Shows the details of one finished course record in a bridged web page. onCreate binds the views
 * and calls initViews. initViews loads the page from assets, reads the RunRecord passed in the
 * intent and requests that course's info by the record's id. On a successful reply, the data
 * object gets the current user's avatar and nickname from AppSettings and is sent to the page
 * through sendReadyEvent. onDestroy cancels requests tagged TAG and destroys the bridge.
 */
package com.evvotix.yoyo.module.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import org.json.JSONObject;

/**
 * 课程记录详情
 */
public class ACRecordTrain extends BaseAC {
    private static String TAG = ACRecordTrain.class.getSimpleName();

    @Bind(R.id.webView)
    BridgeWebView mWebView;
    @Bind(R.id.title_bar_left_tv)
    TextView mTextBack;
    HybridWebController bridge;

    private void loadRecordDetail(String courseId) {
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (JsonUtil.isSuccess(jsonObject)) {
                    // Work goes on only when handleSessionError returns true; otherwise nothing is
                    // sent to the page.
                    if (CommonUtils.handleSessionError(ACRecordTrain.this, jsonObject)) {

                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            data.put("avatar", AppSettings.getAvatar());
                            data.put("nick", AppSettings.getNickName());
                            bridge.sendReadyEvent(data);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } else {
                    ToastNavigator.showMessage(ACRecordTrain.this,
                            jsonObject.optString("errmsg"));
                }
            }
        }).getUserCourseInfo(courseId);
    }

    protected void initViews() {
        // The bridge is created before the request starts, so it is already set when the response
        // listener uses it.
        bridge = new HybridWebController(mWebView, "file:///android_asset/course_finish.html");
        // The starting intent must carry a RunRecord under "record"; its id is used as the course
        // id for the request.
        RunRecord record = getIntent().getParcelableExtra("record");
        loadRecordDetail(record.id);

        if (getIntent().getBooleanExtra("isshowback", false)) {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_back);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first, or the back icon would have zero size and not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextBack.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @OnClick(R.id.title_bar_left_tv)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_course_finish);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        GlobalApplication.getInstance().cancelRequests(TAG);
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }
}
