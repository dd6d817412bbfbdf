/*
 * Drives the outdoor run screen ACRunOut under Robolectric against the Backend test server, with
 * the real RunnerService bound in place of the system one. Each test signs up a runner and starts
 * the screen. It then feeds GPS fixes or broadcasts and checks one of these: the screen, the
 * server's stored run, the partner kept in CrashData, the voice prompt played, or the offline
 * queue in AppSettings. After each test the screen is torn down before the service is told to stop
 * the run, so no run carries into the next test.
 */
package com.evvotix.yoyo.module.run.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.IRunnerService;
import com.evvotix.yoyo.module.run.RunnerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACRunOutTest {

    private Application app;
    private IBinder binder;
    private ActivityController<ACRunOut> controller;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // The service is created once per test and its binder is handed to the shadow application,
        // so a bindService call for RunnerService from the screen gets this same instance, which
        // stopRun later reaches through the binder.
        binder = Robolectric.buildService(RunnerService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunnerService.class), binder);
    }

    @After
    public void stopRun() throws Exception {
        // Every test calls start, so controller is set by the time this runs.
        controller.pause().stop().destroy();
        IRunnerService.RunnerServiceStub.asInterface(binder).stopRun();
    }

    /** One GPS fix a second, 0.0001 degrees (11.12 m) further north each time. */
    private void feedFixes(int count) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Fix i sits i × 0.0001 degrees north of 30.0, so six fixes end at 30.0005, while the
            // longitude and the 5 m accuracy stay fixed.
            fix.setLatitude(30.0 + i * 0.0001);
            fix.setLongitude(120.0);
            fix.setAccuracy(5);
            // Both time stamps are read before the looper is advanced, so consecutive fixes are
            // one second apart.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            // Advancing the main looper by a second delivers the fix and runs whatever the screen
            // scheduled in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private ACRunOut start() {
        controller = Robolectric.buildActivity(ACRunOut.class, new Intent(app, ACRunOut.class).putExtra("mIsNeed321", false));
        // setup runs create, start and resume, so the screen is already live when feedFixes
        // starts.
        return controller.setup().get();
    }

    private static String text(ACRunOut activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void outdoorRunRecordsFixesPausesAndUploads() throws Exception {
        Backend.signUp("13812000001", "Runner");
        ACRunOut activity = start();
        feedFixes(6);
        // the presenter's own smoothing: 2d for the first stored pair, 2.5d for the next (d = 11.12 m)
        assertEquals("0.05", text(activity, R.id.title_bar_center_tv));
        assertEquals("3", text(activity, R.id.tv_cal));

        ACRunInTest.dragToPause(activity.findViewById(R.id.btn_drag_pause));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pauseorfinish).getVisibility());

        activity.findViewById(R.id.tv_run_finish).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), next.getComponent().getClassName());

        // The record passed to the record tab carries the id under which the run was uploaded.
        String id = ((RunRecord) next.getParcelableExtra("record")).id;
        JSONObject run = Backend.post("/runInfo/getRunInfo", new JSONObject().put("token", Session.getToken())
                .put("id", id)).getJSONObject("data");
        assertEquals("50", run.getString("metre"));
        assertEquals("1", run.getString("maptype"));
        JSONArray points = run.getJSONArray("points");
        // Six fixes come back as four stored points, the last marked stop at 30.00045, which is
        // 4.5 × 0.0001 north of the start.
        assertEquals(4, points.length());
        assertEquals(30.00045, points.getJSONObject(3).getDouble("y"), 1e-9);
        assertEquals("stop", points.getJSONObject(3).getString("state"));
    }

    @Test
    public void partnerRunKeepsThePartnerForACrashNoticeAndLeavingFreesThePair() throws Exception {
        // The helper leaves her signed in, so her token is read before signUp switches the session
        // to the runner.
        String her = ACFindFriendTest.womanWaiting("13812000011", "Partner");
        String herToken = Session.getToken();
        Backend.signUp("13812000012", "Runner");
        JSONObject asMe = new JSONObject().put("token", Session.getToken()).put("to_gender", "2");
        // With her waiting and the runner asking for gender "2", the server pairs the two.
        assertEquals(her, Backend.post("/runner/getPartner", asMe).getJSONObject("data").getString("uid"));
        // she looks again while still paired: she waits, unmatched
        Backend.post("/runner/getPartner", new JSONObject().put("token", herToken).put("to_gender", "1"));

        ACRunOut activity = start();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        // The JSON goes as a string extra and is only delivered once the main looper idles.
        local.sendBroadcast(new Intent("com.evvotix.yoyo.user.ON_MESSAGE_PARTNER").putExtra("data",
                new JSONObject().put("uid", her).put("nick", "Partner").put("avatar", "").put("gender", "2").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(her, CrashData.partner.uid);

        // passive false is the runner leaving the pair. The screen drops CrashData.partner at
        // once, but the server only frees the pair later, hence the await below.
        local.sendBroadcast(new Intent("com.evvotix.yoyo.action.RUN_BACK_2_SELF").putExtra("passive", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CrashData.partner);
        // once the app has left the pair on the server, a new search pairs the two again
        Backend.await(() -> her.equals(Backend.post("/runner/getPartner", asMe).getJSONObject("data").optString("uid")));
    }

    @Test
    public void twentyMinutesIntoARunTheVoiceSaysSo() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Each descriptor-based source becomes "raw@" plus its offset. A prompt read from a raw
        // resource is then told apart by its offset and compares equal to the expected source
        // built below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Each source the app prepares is recorded and reported as 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Backend.signUp("13812000013", "Runner");
        start();
        // 20 × 60 × 1000 = 1,200,000 ms of run time. This goes through the global broadcast path,
        // limited to the app's package, not through the local manager.
        app.sendBroadcast(new Intent("com.evvotix.yoyo.action.RUN_REFRESH").setPackage(app.getPackageName())
                .putExtra("time", 20 * 60 * 1000L));
        shadowOf(Looper.getMainLooper()).idle();
        AssetFileDescriptor prompt = app.getResources().openRawResourceFd(R.raw.girl_20minute);
        DataSource expected = DataSource.toDataSource(prompt.getFileDescriptor(), prompt.getStartOffset(), prompt.getLength());
        // Resetting after the expected source is built clears the transform so later tests see
        // plain sources.
        DataSource.reset();
        // Only the most recent source is compared, so anything played before it is ignored.
        assertEquals(expected, played.get(played.size() - 1));
    }

    @Test
    public void aRunThatCannotBeUploadedIsKeptAndSentWhenTheNetworkComesBack() throws Exception {
        Backend.signUp("13812000014", "Offline");
        ACRunOut activity = start();
        feedFixes(6);
        String server = AppSettings.baseUrlString;
        AppSettings.baseUrlString = server + "/unreachable"; // every request fails
        activity.findViewById(R.id.tv_run_finish).performClick();
        // A run that fails to upload lands in the not-yet-submitted list, and waiting for that
        // list to be non-empty shows the failure path has finished.
        Backend.await(() -> !AppSettings.getNoSubmitRunData().isEmpty());

        AppSettings.baseUrlString = server;
        // The main screen must be set up before the broadcast, as it is the one that sends the
        // queued run.
        ActivityController<ACMain> main = Robolectric.buildActivity(ACMain.class).setup();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.evvotix.yoyo.action.NETWORK_CHANGED"));
        Backend.await(() -> AppSettings.getNoSubmitRunData().isEmpty());
        main.pause().stop().destroy();
        JSONArray runs = Backend.post("/runInfo/getRunInfoByUid", new JSONObject().put("token", Session.getToken()))
                .getJSONObject("data").getJSONArray("data");
        // The resent run comes from the same six fixes, so it carries the same 50 m as the first
        // test.
        assertEquals("50", runs.getJSONObject(0).getString("metre"));
    }
}
