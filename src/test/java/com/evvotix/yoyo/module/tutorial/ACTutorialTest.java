/*
 * Checks that the tutorial list screen loads its bundled course_list.html. A goCourseDetailPage
 * bridge call from the page must then open ACTutorialInfo for a result, carrying the courseId and
 * join values from the call's data.
 */
package com.evvotix.yoyo.module.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ACTutorialTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void coursePageOpensTheChosenCoursesDetail() throws Exception {
        ACTutorial list = Robolectric.buildActivity(ACTutorial.class).setup().get();
        BridgeWebView web = (BridgeWebView) list.findViewById(R.id.webView);
        assertEquals("file:///android_asset/course_list.html", shadowOf(web).getLastLoadedUrl());
        // The data travels as a JSON string nested inside the outer JSON message, not as an
        // object.
        web.postMessage(new JSONObject().put("handlerName", "goCourseDetailPage").put("callbackId", "js_1")
                .put("data", "{\"courseId\":2,\"join\":1}").toString());
        // The handler's work is only seen after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The detail screen is started with request code 0.
        assertEquals(0, started.requestCode);
        Intent detail = started.intent;
        assertEquals(ACTutorialInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("courseId", 0));
        assertEquals(1, detail.getIntExtra("join", 0));
    }
}
