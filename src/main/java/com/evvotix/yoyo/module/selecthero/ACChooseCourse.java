/*
 * Deprecated screen where the user picks one course from a radio group and submits it. onCreate
 * binds the views and registers the activity as the group's change listener, which stores the
 * checked button id in selectedId. The OK button maps that id to a course code and sends it
 * through YoyoApi. A successful reply posts a RefreshEvent and closes the screen.
 */
package com.evvotix.yoyo.module.selecthero;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@Deprecated
public class ACChooseCourse extends BaseACCompat implements RadioGroup.OnCheckedChangeListener {
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Zero means nothing has been picked yet, so onBtnGo ignores taps until a radio button is
     * checked.
     */
    int selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_course);
        ButterKnife.bind(this);
        // Without this registration selectedId would stay 0 and the OK button would never submit.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        finish();
    }

    @OnClick(R.id.btn_ok)
    public void onBtnGo() {
        if (selectedId != 0) {
            Intent intent = new Intent(this, ACTutorialInfo.class);
            // This is the fallback if the checked id matches none of the five cases, so an unknown
            // id submits 99.
            String code = "99";
            // For example, checking radioButton3 stores its id, this switch turns it into code 98,
            // and that code is sent unless test mode is on.
            switch (selectedId) {
                case R.id.radioButton1:
                    code = "91";
                    break;
                case R.id.radioButton2:
                    code = "90";
                    break;
                case R.id.radioButton3:
                    code = "98";
                    break;
                case R.id.radioButton4:
                    code = "97";
                    break;
                case R.id.radioButton5:
                    code = "99";
                    break;
            }
            // In test mode every choice sends 20 instead of the mapped code; the other three
            // arguments are fixed.
            submitCourse(AppSettings.testMode ? "20" : code, "slim_sm", "1", "1");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedId = checkedId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as unhandled without reaching the superclass handler; the
        // on-screen back button still closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    // 提交所选课程，成功后通知刷新并关闭页面
    private void submitCourse(String code, String type, String started, String finished) {
        new YoyoApi(this, new Response.Listener() {
            public void handleResult(JSONObject jsonObject) {

                if (JsonUtil.isSuccess(jsonObject)) {
                    EventBus.getDefault().post(new RefreshEvent(true));// 通知刷新数据
                    finish();
                }
            }

            @Override
            public void onResponse(Object response) {
                // The reply is assumed to be a JSONObject; the cast throws on any other type.
                handleResult((JSONObject) response);
            }
        }).partCourse(code, type, started, finished);
    }
}
