/*
 * Shows the course list page bundled as an asset inside the shared web view base, and lets the
 * page's script open a course's detail screen. The page calls goCourseDetailPage with JSON that
 * holds courseId and, optionally, join. The handler starts ACTutorialInfo with both values and
 * replies with a flag. When that detail screen returns, the handlers are registered again.
 */
package com.evvotix.yoyo.module.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BaseWebview;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTutorial extends BaseWebview {

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                registerJsHandlers();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the URI is already on the intent when the base class runs.
        getIntent().setData(Uri.parse("file:///android_asset/course_list.html"));
        super.onCreate(savedInstanceState);
        registerJsHandlers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 注册js的回调
     */
    protected void registerJsHandlers() {
        sendReady();
        registerHandler("goCourseDetailPage",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty payload is answered with flag -1; JSON without courseId, or JSON that
                // fails to parse, gets no reply at all.
                if (data.length() > 0) {
                    try {
                        JSONObject jsonCfg = new JSONObject(data);
                        if (jsonCfg.has("courseId")) {
                            Intent intent = new Intent(ACTutorial.this,
                                    ACTutorialInfo.class);
                            intent.putExtra("courseId", jsonCfg
                                    .optInt("courseId"));
                            // optInt yields 0 when join is missing.
                            intent.putExtra("join", jsonCfg
                                    .optInt("join"));
                            // Request code 0 matches onActivityResult, which registers the
                            // handlers again on return.
                            startActivityForResult(intent, 0);
                            function.onCallBack("{flag:0}");
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }

                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

    }

}
