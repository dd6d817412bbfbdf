/*
 * Shows a finished course record in a bridged web page, with the avatar and nickname taken from
 * intent extras. initViews loads course_finish.html, reads the RunRecord from the intent and
 * requests that course's info when its id is not empty. A successful reply's data object gets the
 * avatar and nick extras added and is sent to the page with sendReadyEvent. A network failure goes
 * to showError. onDestroy cancels requests tagged TAG and destroys the bridge.
 */
package com.evvotix.yoyo.module.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import org.json.JSONObject;

/**
 * 课程记录详情
 */
public class ACRecordTrainOther extends BaseACCompat {
    private static String TAG = ACRecordTrainOther.class.getSimpleName();

    @Bind(R.id.webView)
    BridgeWebView mWebView;
    @Bind(R.id.title_bar_left_tv)
    TextView mTextBack;
    HybridWebController bridge;

    private void loadRecordDetail(String courseId) {
        // An empty or null course id sends no request, so the page then never gets a ready event.
        if (!TextUtils.isEmpty(courseId)) {
            new YoyoApi(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A reply that is not a success is dropped without any message; only network
                    // errors reach showError.
                    if (JsonUtil.isSuccess(jsonObject)) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getStringExtra returns null for a missing extra, and JSONObject.put
                            // with a null value removes the key, so the page then gets no avatar
                            // or nick field.
                            data.put("avatar", getIntent().getStringExtra("avatar"));
                            data.put("nick", getIntent().getStringExtra("nick"));
                            bridge.sendReadyEvent(data);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(error);
                }
            }).getUserCourseInfo(courseId);
        }
    }

    protected void initViews() {
        bridge = new HybridWebController(mWebView, "file:///android_asset/course_finish.html");
        RunRecord record = getIntent().getParcelableExtra("record");
        // The intent must carry a RunRecord under "record"; its id becomes the course id.
        loadRecordDetail(record.id);

        if (getIntent().getBooleanExtra("isshowback", false)) {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_back);
            // The bounds are set to the drawable's minimum size because setCompoundDrawables uses
            // them as they are when drawing the icon.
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
