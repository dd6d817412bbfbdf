/*
 * Plays a course package through ACVideoPlayer under Robolectric and checks what the player shows
 * and saves. coursePackage writes a two-motion info.json into the tutorial directory. setUp makes
 * every MediaPlayer report 200 ms of media and collects them, and play advances the main looper in
 * 100 ms steps until a condition holds. One test runs the course to the end and reads the saved
 * record back from the Backend test server. Another saves with the server unreachable, then has
 * ACMain resend the cached record on a connectivity broadcast, and the last opens a path with no
 * package.
 */
package com.evvotix.yoyo.module.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.download.DownloadManager;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ACVideoPlayerTest {

    /**
     * Filled by the create listener so play can reach every player the activity made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<ACVideoPlayer> controller;

    @Before
    public void setUp() {
        Backend.start();
        // Every source is 200 ms long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes the shadow respond to calls made in the wrong player state as the real
            // player does, instead of using its default behaviour.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // also stops the player's one-second timers
    }

    private ACVideoPlayer start(String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACVideoPlayer.class).putExtra("videoPath", videoPath);
        controller = Robolectric.buildActivity(ACVideoPlayer.class, intent).setup();
        return controller.get();
    }

    /** Course 2 as a package of two short motions: 2 reps then a 1 s rest, then 2 s of timed work. */
    private static String coursePackage() throws Exception {
        String motions = "[{\"m_id\":\"1\",\"m_title\":\"开合跳\",\"m_type\":1,\"m_cnt\":2,\"t_elapsed\":2000,\"m_sleep\":1,"
                + "\"video_file\":\"m1.mp4\",\"audio_file\":\"m1.mp3\"},{\"m_id\":\"2\",\"m_title\":\"卷腹\",\"m_type\":2,"
                + "\"m_cnt\":2,\"t_elapsed\":2000,\"m_sleep\":0,\"video_file\":\"m2.mp4\",\"audio_file\":\"m2.mp3\"}]";
        File dir = new File(DownloadManager.TUTORIAL_DIR + "2/");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "info.json"))) {
            // The package's motions_elapsed of 4000 ms is the two motions' t_elapsed of 2000 ms
            // each.
            out.write(("{\"id\":2,\"title\":\"Fit\",\"motions_elapsed\":4000,\n\"motions\":" + motions + "}").getBytes("UTF-8"));
        }
        // The returned path ends in a slash and reaches the player as the videoPath extra.
        return dir.getPath() + "/";
    }

    /** Plays on (the main looper's clock and the player's own one-second timers) until the condition holds. */
    private void play(Callable<Boolean> until) throws Exception {
        // The 30 s deadline is wall-clock time, since looper time only moves as this loop drives
        // it.
        long end = System.currentTimeMillis() + 30000;
        while (!until.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            for (MediaPlayer player : players) {
                player.setLooping(false); // the shadow schedules a looping player's next loop twice
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Real time also passes between rounds, for the player's own timers that the looper
            // does not drive.
            Thread.sleep(20);
        }
    }

    private static String text(ACVideoPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTwoMotionsAndARestThenSavesTheRecord() throws Exception {
        Backend.signUp("13900130101", "Tom");
        ACVideoPlayer player = start(coursePackage());
        play(() -> "开合跳".equals(text(player, R.id.motion_title)));
        // On the first motion the previous button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.btn_prev).getVisibility());
        // The rest panel appears after the first motion, whose m_sleep is 1 s.
        play(() -> player.findViewById(R.id.rl_video_pause).getVisibility() == View.VISIBLE);
        assertEquals(player.getString(R.string.touch_have_a_rest), text(player, R.id.tv_rest_content));
        // Both conditions are needed: the rest panel must also be gone, so the second motion has
        // really begun.
        play(() -> "卷腹".equals(text(player, R.id.motion_title))
                && player.findViewById(R.id.rl_video_pause).getVisibility() == View.GONE);
        play(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ACRecordTrain.class.getName(), next.getComponent().getClassName());
        RunRecord record = next.getParcelableExtra("record");
        JSONObject saved = Backend.post("/Course/getUserCourseInfo", new JSONObject().put("token", Session.getToken())
                .put("id", record.id)).getJSONObject("data");
        assertEquals("2", saved.getString("course_id"));
        // motion_cnt matches the two motions in the package.
        assertEquals(2, saved.getInt("motion_cnt"));
    }

    @Test
    public void recordSavedOfflineIsKeptAndResentByMain() throws Exception {
        Backend.signUp("13900130102", "Tim");
        ACVideoPlayer player = start(coursePackage());
        TutorialPlayer tutorial = (TutorialPlayer) player.findViewById(R.id.player);
        for (int i = 0; i < 60; i++) {
            tutorial.tick();
        }
        int closedPort;
        // Port 0 asks the system for a free port, and the socket closes on leaving the block, so
        // nothing listens there and requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppSettings.baseUrlString = "http://127.0.0.1:" + closedPort;
        player.findViewById(R.id.btn_close).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("训练还没有结束，是否继续练一会？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The positive button ends the session, and with the server unreachable the record is kept
        // in the course cache under saveCourse.
        confirm.findViewById(R.id.positiveButton).performClick();
        Backend.await(() -> player.isFinishing());
        assertTrue(Session.getCourseCache().getBaseValue("saveCourse").contains("\"course_id\":2"));

        Backend.start(); // also drops receivers of main screens left by earlier tests
        Robolectric.buildActivity(ACMain.class).setup();
        // Here the resend is set off by the global connectivity broadcast rather than a local one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await(() -> Session.getCourseCache().getBaseValue("saveCourse").isEmpty());
        JSONObject course = Backend.post("/Course/getCourseInfo", new JSONObject().put("token", Session.getToken())
                .put("course_id", "2")).getJSONObject("data");
        // A course_cnt of 1 shows the single resent record reached the server.
        assertEquals(1, course.getInt("course_cnt"));
    }

    @Test
    public void missingPackageClosesThePlayer() {
        // With no info.json under the path, the player finishes during setup.
        assertTrue(start("/nowhere/").isFinishing());
    }
}
