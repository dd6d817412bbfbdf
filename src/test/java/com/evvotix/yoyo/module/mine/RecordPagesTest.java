/*
 * Checks three record pages that render through a WebView: another user's course record, the slim
 * record page and the pace chart. Robolectric's WebView loads nothing, so the tests either read
 * what the shadow recorded (loaded HTML, last evaluated JavaScript) or push bridge messages in by
 * hand. They then inspect the result or the next started activity.
 */
package com.evvotix.yoyo.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RecordPagesTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void anotherUsersCourseRecordShowsTheirName() throws Exception {
        Backend.signUp("13900080401", "Gus");
        RunRecord record = new RunRecord();
        // Gus saves a 600-second course; only its id goes into the RunRecord handed to the page.
        record.id = Backend.post("/Course/saveCourse", new JSONObject().put("token", Session.getToken()).put("second", 600))
                .getJSONObject("data").getString("id");
        // Hal is now logged in, so the page shows a record that is not the current user's.
        Backend.signUp("13900080402", "Hal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACRecordTrainOther.class).putExtra("record", record)
                .putExtra("isshowback", true).putExtra("nick", "Gus").putExtra("avatar", "");
        ACRecordTrainOther other = Robolectric.buildActivity(ACRecordTrainOther.class, intent).setup().get();
        WebView page = (WebView) other.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(page);
        // The shadow never finishes a page load itself, so onPageFinished is called by hand to
        // start the page's native-side setup.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        // The page is ready once its evaluated script mentions yoyoNativeReady; only then is Gus's
        // nick expected in it.
        Backend.await(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains("yoyoNativeReady"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("Gus"));
    }

    @Test
    public void slimRecordPageOpensTheReportItAsksFor() {
        ACRecordSilm slim = Robolectric.buildActivity(ACRecordSilm.class).setup().get();
        ((BridgeWebView) slim.findViewById(R.id.webView))
                .postMessage("{\"handlerName\":\"goSlimDetailPage\",\"data\":\"{\\\"run_id\\\":\\\"r9\\\"}\"}");
        // The bridge message names the goSlimDetailPage handler and carries its data as a JSON
        // string inside the JSON, hence the double escaping; its run_id r9 must reach the started
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(slim).getNextStartedActivity();
        assertEquals(ACSlimReport.class.getName(), report.getComponent().getClassName());
        assertEquals("r9", report.getStringExtra("run_id"));
    }

    @Test
    public void paceChartStartedByIntentShowsEachKilometre() {
        // recordData is static, so it must be set before the activity is built. Worked example:
        // 1000 m in 360 s is 6'00" per km, and the second km takes 750 - 360 = 390 s, or 6'30".
        ACRecordPace.recordData = "{\"kmpoints\":[{\"metre\":1000,\"second\":360},{\"metre\":2000,\"second\":750}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACRecordPace.class).putExtra("flag", 0);
        ACRecordPace pace = Robolectric.buildActivity(ACRecordPace.class, intent).setup().get();
        // The chart is given to the WebView as data with a base URL, which the shadow keeps for
        // reading back.
        String html = shadowOf((WebView) pace.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("1km") && html.contains("6'00\"") && html.contains("6'30\""));
    }
}
