/*
 * Tests the treadmill run screen end to end against the local backend and the chat client. Step
 * and time broadcasts become distance, calories, elapsed time and a place on the route map, and
 * finishing uploads the run. A partner the server pairs shows and moves on the map through chat
 * command messages, his saved run ends the shared run, and a world run reports progress toward the
 * next city. setUp makes the screen's bindService receive a real RunnerService binder, start opens
 * ACRunIn past its countdown, and run injects the service's broadcasts by hand. The After method
 * needs controller, which only start sets, and every test here calls start.
 */
package com.evvotix.yoyo.module.run.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.control.runInHouse.RunInMapImageView;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.circuit.ACWorldRunDetail;
import com.evvotix.yoyo.module.circuit.CircuitSession;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.IRunnerService;
import com.evvotix.yoyo.module.run.RunnerService;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACRunInTest {

    private Application app;
    private IBinder binder;
    private ActivityController<ACRunIn> controller;
    /** His uid and token. */
    private String[] him;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        binder = Robolectric.buildService(RunnerService.class).create().get().onBind(new Intent());
        // Maps RunnerService's component to that binder, so the screen's bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunnerService.class), binder);
    }

    @After
    public void stopRun() throws Exception {
        // Destroys the screen, then stops the run through the same binder the screen used.
        controller.pause().stop().destroy();
        IRunnerService.RunnerServiceStub.asInterface(binder).stopRun();
    }

    /** Starts a treadmill run and waits out its 3-2-1 countdown. */
    private ACRunIn start(Intent intent) {
        controller = Robolectric.buildActivity(ACRunIn.class, intent);
        ACRunIn activity = controller.setup().get();
        // 4 s of looper time covers the 3-2-1 countdown; the timer overlay must be GONE
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_timer).getVisibility());
        return activity;
    }

    /** Pauses, then gives the screen the service's step count and time as the service would send them. */
    private void run(ACRunIn activity, int steps, long millis) {
        dragToPause(activity.findViewById(R.id.btn_drag_pause));
        broadcast(new Intent("com.evvotix.yoyo.action.STEP_CHANGED").putExtra("data", steps));
        broadcast(new Intent("com.evvotix.yoyo.action.RUN_REFRESH").putExtra("time", millis));
    }

    private static String text(ACRunIn activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void dragToPause(View drag) {
        // A press at the left edge at half height, slid to the right edge and released.
        float y = drag.getHeight() / 2f;
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState in that order.
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag.getWidth(), y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drag.getWidth(), y, 0));
    }

    private void broadcast(Intent intent) {
        // setPackage keeps the broadcast inside the app, and idling delivers it before the call
        // returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void treadmillRunTurnsStepsIntoMetresOnTheRouteAndUploads() throws Exception {
        Backend.signUp("13812000101", "Treadmill");
        ACRunIn activity = start(new Intent(app, ACRunIn.class));
        // 1500 steps in 600000 ms, which is 10 minutes.
        run(activity, 1500, 600000L);
        float metre = CommonUtils.stepsToMetres(1500);
        // 1500 steps give 1147.5 m, 0.765 m each; the title shows kilometres to two decimals, so
        // 1.15.
        assertEquals(1147.5f, metre, 0.01f);
        assertEquals("1.15", text(activity, R.id.title_bar_center_tv));
        assertEquals("" + CommonUtils.calcCalories(metre), text(activity, R.id.tv_cal));
        // 600000 ms formats as 00:10:00.
        assertEquals("00:10:00", text(activity, R.id.tv_total_time));
        RunInHouseMapView map = (RunInHouseMapView) activity.findViewById(R.id.map);
        // The first map coordinate is 500 after 1147.5 m.
        assertEquals(500, map.getMapPosition()[0]);
        int mapId = map.getMapJson().getInt("id");
        Bitmap route = ((BitmapDrawable) activity.findViewById(R.id.map_bg_id_v).getBackground()).getBitmap();
        assertEquals(400, route.getWidth()); // maps/<id>/bg.jpg

        activity.findViewById(R.id.tv_run_finish).performClick();
        // The next screen starts only after the upload finishes, hence the wait.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), next.getComponent().getClassName());
        // The record's id fetches the run back from the server, which must hold 1500 steps, 1147.5
        // m, 600 s, map type 2 and this map's id.
        RunRecord record = next.getParcelableExtra("record");
        JSONObject run = Backend.post("/runInfo/getRunInfo", new JSONObject().put("token", Session.getToken())
                .put("id", record.id)).getJSONObject("data");
        assertEquals("1500", run.getString("step"));
        assertEquals("1147.5", run.getString("metre"));
        assertEquals(600.0, run.getDouble("second"), 0);
        assertEquals("2", run.getString("maptype"));
        assertEquals("" + mapId, run.getString("mapid"));
    }

    @Test
    public void mapFillsItsAreaAndShowsTheTrackUnderTheRunner() throws Exception {
        Backend.signUp("13812000110", "Track");
        ACRunIn activity = start(new Intent(app, ACRunIn.class));
        run(activity, 600, 60000L);
        RunInHouseMapView map = (RunInHouseMapView) activity.findViewById(R.id.map);
        RunInMapImageView image = (RunInMapImageView) activity.findViewById(R.id.map_bg_id_v);
        View runner = map.getSelfAvatar().getWrapLayout();
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888))); // drawing places the runner
        // The runner view may only be placed after a later pass, so the test waits until it has a
        // bottom edge.
        Backend.await(() -> runner.getBottom() > 0);
        // The background image view takes the map view's full size.
        assertEquals(map.getWidth(), image.getWidth());
        assertEquals(map.getHeight(), image.getHeight());
        JSONObject data = image.getMapData();
        Bitmap bg = ((BitmapDrawable) image.getBackground()).getBitmap();
        // The background bitmap keeps the map's size from its JSON, so route points are in bitmap
        // pixels.
        assertEquals(data.getInt("map_width"), bg.getWidth());
        assertEquals(data.getInt("map_height"), bg.getHeight());
        // Point 200 of the route is where the runner must stand after 600 steps.
        JSONArray at = data.getJSONArray("point").getJSONArray(200);
        // The corner pixel is light and the route pixel at least 0.2 darker, which shows the track
        // is drawn on the background.
        float light = Color.luminance(bg.getPixel(0, 0));
        assertTrue(light > 0.7f);
        assertTrue(Color.luminance(bg.getPixel(at.getInt(0), at.getInt(1))) < light - 0.2f);
        // A point maps to view pixels as x*mapWidth/bgWidth and y*mapHeight/bgHeight; these must
        // match the runner's horizontal centre and its bottom, within 2 px.
        assertEquals(at.getInt(0) * map.getWidth() / (float) bg.getWidth(), runner.getLeft() + runner.getWidth() / 2f, 2);
        assertEquals(at.getInt(1) * map.getHeight() / (float) bg.getHeight(), runner.getBottom(), 2);
    }

    /**
     * Her app from its start (ACMain logs the chat in), then her treadmill run while she waits in the server's pool
     * for a partner; he signs up first and looks for one later.
     */
    private ACRunIn waitingForHim(String hisMobile, String herMobile) throws Exception {
        // He signs up first, and his token is captured before her sign-up replaces it in Session.
        him = new String[]{Backend.signUp(hisMobile, "Him"), Session.getToken()};
        ACFindFriendTest.womanWaiting(herMobile, "Her");
        // Drops the chat login, so ACMain logs in again as her, the latest sign-up.
        EMClient.getInstance().logout(true, Backend.NO_REPLY);
        Robolectric.buildActivity(ACMain.class).setup();
        Backend.await(() -> EMClient.getInstance().chatManager().getConversation("11111") != null); // logged in, welcomed
        return start(new Intent(app, ACRunIn.class));
    }

    /** He looks for a woman: the server pairs him with her and tells her app through the chat. */
    private void heLooks() throws Exception {
        // Her screen learns of him through CrashData.runningFriend, which the wait checks by his
        // uid.
        Backend.post("/runner/getPartner", new JSONObject().put("token", him[1]).put("to_gender", "2"));
        Backend.await(() -> CrashData.runningFriend != null && him[0].equals(CrashData.runningFriend.uid));
    }

    @Test
    public void partnerThatTheServerPairsWithHerAppearsOnHerMap() throws Exception {
        ACRunIn activity = waitingForHim("13812000104", "13812000105");
        View friend = activity.findViewById(R.id.avatar_comm_map_friend).findViewById(R.id.map_comm_runer_wrap);
        // Her friend avatar stays hidden until the pairing arrives.
        assertEquals(View.GONE, friend.getVisibility());
        heLooks();
        assertEquals(View.VISIBLE, friend.getVisibility());
        assertEquals("Him", CrashData.runningFriend.nick);
    }

    /** The command messages to him, as his app's chat (registered as his app does) would hear them; her chat login stays. */
    private List<EMMessage> heardByHim() throws Exception {
        // Keeps her chat uid so her login can be restored after the listener is registered as him.
        String her = EMClient.getInstance().getCurrentUser();
        final List<EMMessage> heard = new ArrayList<>();
        Backend.chatAs(him[0], him[1]);
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
                // The listener stays registered after her login returns, so heard keeps filling
                // asynchronously and callers wait on it.
                heard.addAll(messages);
            }

            public void onMessageReadAckReceived(List<EMMessage> messages) {
            }

            public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
            }

            public void onMessageChanged(EMMessage message, Object change) {
            }
        });
        Backend.chatAs(her, Session.getToken());
        return heard;
    }

    @Test
    public void partnersStatesMoveHimOnHerMapAndHersGoToHim() throws Exception {
        ACRunIn activity = waitingForHim("13812000106", "13812000107");
        heLooks();
        List<EMMessage> toHim = heardByHim();
        // his app sends his state as RunInPresenter.buildFriendStatus does
        EMMessage state = new EMMessage(him[0], AppSettings.getUserId(),
                new EMCmdMessageBody("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER"));
        // His state: map type 2, 300 steps.
        state.setAttribute("data", new JSONObject().put("mapType", "2").put("step", "300").toString());
        EMClient.getInstance().chatManager().sendMessage(state);
        run(activity, 600, 60000L);
        RunInHouseMapView map = (RunInHouseMapView) activity.findViewById(R.id.map);
        // After his state and her 600 steps, the map position must be (200, 100).
        assertEquals(200, map.getMapPosition()[0]);
        assertEquals(100, map.getMapPosition()[1]);
        // her state, sent at each third second of her run
        Backend.await(() -> !toHim.isEmpty());
        EMMessage last = toHim.get(toHim.size() - 1);
        assertEquals("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER", ((EMCmdMessageBody) last.getBody()).action());
        // The latest state sent to him carries her 600 steps.
        assertEquals("600", new JSONObject(last.getStringAttribute("data", "")).getString("step"));
    }

    @Test
    public void partnerSavingHisRunEndsHerPartnerRun() throws Exception {
        ACRunIn activity = waitingForHim("13812000108", "13812000109");
        heLooks();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_find_friend).getVisibility());
        // Makes ActivityManager report this run screen as the top activity before his run is
        // saved.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        long now = System.currentTimeMillis() / 1000; // his 结束 saves his run as RunInPresenter does
        // His run covers the 600 s before now, in seconds.
        Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", him[1]).put("startTime", now - 600)
                .put("endTime", now).put("step", 900).put("metre", "600").put("second", 600).put("mapType", "2"));
        // Saving his run ends the pairing: runningFriend becomes null, the find-friend button
        // returns, his avatar hides and a dialog shows the friend_finish text.
        Backend.await(() -> CrashData.runningFriend == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_find_friend).getVisibility());
        View friend = activity.findViewById(R.id.avatar_comm_map_friend).findViewById(R.id.map_comm_runer_wrap);
        assertEquals(View.GONE, friend.getVisibility());
        TextView told = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.friend_finish), told.getText().toString());
    }

    @Test
    public void worldRunMovesTowardTheNextCityAndShowsTheResult() throws Exception {
        Backend.signUp("13812000103", "World");
        // The first circuit city is marked current both on the object and in CircuitSession.
        CircuitCity beijing = Session.getCircuitCities().get(0);
        beijing.currLocationCity = 1; // as ACCircuit stores the city tapped
        CircuitSession.getInstance().currentCity = beijing;
        // tag 4 and cityId 1 start the world run the result screen reports on.
        ACRunIn activity = start(new Intent(app, ACRunIn.class).putExtra("tag", 4).putExtra("cityId", 1));
        run(activity, 1500, 600000L);
        activity.findViewById(R.id.tv_run_finish).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACWorldRunDetail.class.getName(), result.getComponent().getClassName());

        ACWorldRunDetail detail = Robolectric.buildActivity(ACWorldRunDetail.class, result).setup().get();
        // 1147.5 m shows as 1.15 of 10 km, and the bar reads 11, which is 1.15 / 10 as a whole
        // percent with the fraction dropped.
        assertEquals("1.15/10公里", ((TextView) detail.findViewById(R.id.worild_progress_text)).getText().toString());
        assertEquals(11, ((ProgressBar) detail.findViewById(R.id.wrold_run_progress)).getProgress());
        // The next station shown is the city after the first.
        assertEquals("上海", ((TextView) detail.findViewById(R.id.wrold_station_next)).getText().toString());
    }
}
