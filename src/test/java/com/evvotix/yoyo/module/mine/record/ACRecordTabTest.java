/*
 * Tests the run record screen: an outdoor run's figures, correcting an indoor run's distance, the
 * pace and step charts, the sharing bonus, and which indoor map is shown. addRun uploads a fixed 5
 * km, 30-minute run to Backend and returns its id. open starts the activity with a RunRecord
 * holding that id and a tag. The record loads after the activity starts, so the tests wait on the
 * displayed text. The text helper reports that text as empty while a view is not there yet.
 */
package com.evvotix.yoyo.module.mine.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.storage.FileCopier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ACRecordTabTest {

    private ACRecordTab tab;

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void outdoorRunShowsItsFiguresOnTheMap() throws Exception {
        Backend.signUp("13900092001", "Amy");
        open(addRun("1"), 1);
        // 5000 m shows as 5.00 km and 1800 s as 00:30:00. 1800 s over 5 km is 360 s per km, or
        // 06'00''. 5 km in half an hour is 10 km/h.
        Backend.await(() -> "5.00".equals(text(R.id.tv_total_distance)));
        assertEquals("00:30:00", text(R.id.tv_second));
        assertEquals(tab.getString(R.string.average) + "06'00''", text(R.id.tv_averpace));
        assertEquals("10" + tab.getString(R.string.km_hour), text(R.id.tv_speed));
        // The warning view stays hidden for this run.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_warn).getVisibility());
    }

    @Test
    public void indoorRunDistanceIsCalibrated() throws Exception {
        Backend.signUp("13900092002", "Amy");
        String run = addRun("2");
        // mapType 2 with tag 2 is the indoor case.
        open(run, 2);
        Backend.await(() -> tab.findViewById(R.id.tv_fix_distance) != null);
        // An uncorrected indoor distance is prefixed with the approximately-equal sign.
        assertEquals("\u22485.00", text(R.id.tv_total_distance));
        tab.findViewById(R.id.tv_fix_distance).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_run_in_select_distance).getVisibility());
        NumberPicker km = (NumberPicker) tab.findViewById(R.id.numberPicker1);
        // The first picker shows whole kilometres as displayed strings, so its value is the index
        // of "4". The second picker is set to 25, and together they give 4.25 km.
        km.setValue(java.util.Arrays.asList(km.getDisplayedValues()).indexOf("4"));
        ((NumberPicker) tab.findViewById(R.id.numberPicker2)).setValue(25);
        tab.findViewById(R.id.tv_ok_run_in).performClick();
        Backend.await(() -> tab.getString(R.string.run_correct_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4.25", text(R.id.tv_total_distance));
        // The correction is also saved: Backend now stores 4250 metres for the run.
        assertEquals("4250", Backend.post("/runInfo/getRunInfo", new JSONObject().put("token", Session.getToken())
                .put("id", run)).getJSONObject("data").getString("metre"));
    }

    @Test
    public void paceAndStepTabsDrawTheirCharts() throws Exception {
        Backend.signUp("13900092003", "Amy");
        open(addRun("1"), 1);
        Backend.await(() -> "5.00".equals(text(R.id.tv_total_distance)));
        // The first tab draws the pace chart; the first km entry of 300 s reads 5'00".
        tab.findViewById(R.id.tab_iv_1).performClick();
        // Runs queued work, so the chart is loaded before its HTML is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView chart = (WebView) tab.findViewById(R.id.webView);
        assertTrue(chart(chart).contains("</span> 5'00\""));
        // The step tab: 1000 steps in that 300 s km give 1000 / 5 = 200 steps per minute.
        tab.findViewById(R.id.tab_iv_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(chart(chart).contains("200步/分"));
    }

    @Test
    public void sharingARunEarnsItsBonus() throws Exception {
        Backend.signUp("13900092004", "Amy");
        open(addRun("1"), 1);
        // Waits until the loaded record has a duration before pressing share.
        Backend.await(() -> tab.runRecord.second > 0);
        tab.findViewById(R.id.title_bar_right_tv).performClick();
        // The share press must credit Amy's balance, so the test polls Backend until the balance
        // reads 5.0.
        Backend.await(() -> Backend.post("/Balance/GetBalanceInfo", new JSONObject().put("token", Session.getToken()))
                .getJSONObject("data").optDouble("balance") == 5.0);
    }

    @Test
    public void indoorRunShowsTheMapOfItsOwnId() throws Exception {
        Backend.signUp("13900092005", "Amy");
        // A map directory whose info id is 11, but whose points are copied from asset map 1, is
        // added to FileCopier's list, so the screen has more than one map to choose from.
        File copied = new File(FileCopier.MAPS_DIR + "11_park");
        copied.mkdirs();
        Files.write(new File(copied, "info.json").toPath(), "{\"id\": 11}".getBytes("UTF-8"));
        Files.copy(new File("src/main/assets/maps/1/point.json").toPath(), new File(copied, "point.json").toPath());
        FileCopier.getDirectories().add("11_park");
        try {
            // The run asks for map 1, and the view's map JSON must carry id 1.
            open(addRun("2", "1"), 2);
            Backend.await(() -> tab.findViewById(R.id.map) != null
                    && ((RunInHouseMapView) tab.findViewById(R.id.map)).getMapJson() != null);
            assertEquals(1, ((RunInHouseMapView) tab.findViewById(R.id.map)).getMapJson().getInt("id"));
        } finally {
            FileCopier.getDirectories().remove("11_park");
            FileCopier.clearDirectory(copied.getPath(), true);
        }
    }

    private static String addRun(String mapType) throws Exception {
        // An empty mapId is sent when a test doesn't pick a map.
        return addRun(mapType, "");
    }

    /** A 5 km run in 30 min (6000 steps), as the run screens upload it; returns its id. */
    private static String addRun(String mapType, String mapId) throws Exception {
        // Six points from 0 to 5 km, each 360 s and 1200 steps apart, end at 5000 m, 1800 s and
        // 6000 steps, matching the totals sent below.
        JSONArray points = new JSONArray();
        for (int i = 0; i <= 5; i++) {
            points.put(new JSONObject().put("x", 116.3 + i * 0.01).put("y", 39.9).put("metre", i * 1000)
                    .put("second", i * 360).put("step", i * 1200));
        }
        // kmpoints are cumulative totals: the second km ends at 660 s and 2100 steps, so it took
        // 360 s and 1100 steps, while the first took 300 s and 1000 steps.
        JSONArray km = new JSONArray().put(new JSONObject().put("metre", 1000).put("second", 300).put("step", 1000))
                .put(new JSONObject().put("metre", 2000).put("second", 660).put("step", 2100));
        return Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", Session.getToken())
                .put("startTime", 1700000000).put("endTime", 1700001800).put("mapType", mapType).put("mapId", mapId).put("metre", "5000")
                .put("second", 1800).put("step", 6000).put("cal", "300").put("points", points.toString())
                .put("kmpoints", km.toString())).getString("data");
    }

    private void open(String id, int tag) {
        RunRecord record = new RunRecord();
        record.id = id;
        // tag is passed as given: 1 in the outdoor tests and 2 in the indoor ones.
        record.tag = tag;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACRecordTab.class).putExtra("record", record);
        tab = Robolectric.buildActivity(ACRecordTab.class, intent).setup().get();
    }

    private static String chart(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private String text(int id) {
        View view = tab.findViewById(id);
        // Returns an empty string for a missing view, so a wait can poll before the view exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
