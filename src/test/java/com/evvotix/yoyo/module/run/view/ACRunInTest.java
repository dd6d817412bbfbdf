package com.evvotix.yoyo.module.run.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.RunnerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ACRunInTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        RunnerService service = Robolectric.buildService(RunnerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunnerService.class),
                service.onBind(new Intent()));
    }

    private static String text(ACRunIn activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void dragToPause(View drag) {
        float y = drag.getHeight() / 2f;
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag.getWidth(), y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drag.getWidth(), y, 0));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void treadmillRunTurnsStepsIntoMetresOnTheRouteAndUploads() throws Exception {
        Backend.signUp("13812000101", "Treadmill");
        ACRunIn activity = Robolectric.buildActivity(ACRunIn.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3-2-1 countdown
        assertEquals(View.GONE, activity.findViewById(R.id.rl_timer).getVisibility());
        dragToPause(activity.findViewById(R.id.btn_drag_pause));

        broadcast(new Intent("com.evvotix.yoyo.action.STEP_CHANGED").putExtra("data", 1500));
        broadcast(new Intent("com.evvotix.yoyo.action.RUN_REFRESH").putExtra("time", 600000L));
        float metre = CommonUtils.calcRatioSize(1500);
        assertEquals(1147.5f, metre, 0.01f);
        assertEquals("1.15", text(activity, R.id.title_bar_center_tv));
        assertEquals("" + CommonUtils.calcCalories(metre), text(activity, R.id.tv_cal));
        assertEquals("00:10:00", text(activity, R.id.tv_total_time));
        RunInHouseMapView map = (RunInHouseMapView) activity.findViewById(R.id.map);
        assertEquals(500, map.getMapPosition()[0]);
        int mapId = map.getMapJson().getInt("id");

        activity.findViewById(R.id.tv_run_finish).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), next.getComponent().getClassName());
        RunRecord record = next.getParcelableExtra("record");
        JSONObject run = Backend.post("/runInfo/getRunInfo", new JSONObject().put("token", Session.getToken())
                .put("id", record.id)).getJSONObject("data");
        assertEquals("1500", run.getString("step"));
        assertEquals("1147.5", run.getString("metre"));
        assertEquals(600.0, run.getDouble("second"), 0);
        assertEquals("2", run.getString("maptype"));
        assertEquals("" + mapId, run.getString("mapid"));
    }
}
