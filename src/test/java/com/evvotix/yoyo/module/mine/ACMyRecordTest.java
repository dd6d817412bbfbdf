/*
 * Checks that the history screen groups a run and a course under month headers and that tapping a
 * row opens the matching record screen. One run ending 2017-03-05 with 1234 metres and one course
 * are posted; the list then has four rows, with the March 2017 header at row 2, the run at row 3
 * and the course at row 1. The run opens the record tabs with type 3, and the course opens a page
 * that receives the user's nick once ready.
 */
package com.evvotix.yoyo.module.mine;

import static com.evvotix.yoyo.module.mine.FRMineTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ACMyRecordTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void historyGroupsRunsAndCoursesByMonthAndOpensTheirRecords() throws Exception {
        Backend.signUp("13900080301", "Fay");
        // Seconds since the epoch, parsed in the default time zone, so the header depends on it
        // only at month level.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2017-03-05 08:00").getTime() / 1000;
        // Start is 600 seconds before end, matching the second field.
        Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", Session.getToken()).put("startTime", end - 600)
                .put("endTime", end).put("mapType", "1").put("metre", "1234").put("second", "600"));
        Backend.post("/Course/saveCourse", new JSONObject().put("token", Session.getToken()).put("second", 900));

        ACMyRecord history = Robolectric.buildActivity(ACMyRecord.class).setup().get();
        Backend.await(() -> {
            // Each poll moves the clock 500 ms so delayed work on the main looper runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return history.sectionAdapter.getCount() == 4;
        });
        assertEquals("2017年03月", text(row(history, 2), R.id.tv_section_myrecord));
        // 1234 metres show as 1.23 with two decimals plus the kilometer string.
        assertEquals("1.23" + history.getString(R.string.kilometer), text(row(history, 3), R.id.tv_info));
        assertEquals("自由训练", text(row(history, 1), R.id.tv_title));

        tap(row(history, 3).findViewById(R.id.rl_section));
        Intent run = shadowOf(history).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), run.getComponent().getClassName());
        assertEquals(3, Robolectric.buildActivity(ACRecordTab.class, run).setup().get().recordType);

        tap(row(history, 1).findViewById(R.id.rl_section));
        ACRecordTrain course = Robolectric.buildActivity(ACRecordTrain.class, shadowOf(history).getNextStartedActivity())
                .setup().get();
        WebView page = (WebView) course.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(page);
        assertTrue(shadow.getLastLoadedUrl().endsWith("course_finish.html"));
        // Fired by hand because the shadow view loads nothing; the ready message that follows
        // carries the nick.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        Backend.await(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains("yoyoNativeReady"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("Fay"));
    }

    private static View row(ACMyRecord history, int position) {
        // A real parent is passed so the row inflates with its layout params.
        return history.sectionAdapter.getView(position, null, new FrameLayout(history));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
