/*
 * Robolectric tests of the course detail screen, ACTutorialInfo. Each test signs a user up, opens
 * the screen for a courseId, and waits for the start button's label. It then clicks start or quit,
 * confirms the latest dialog, checks the activity that was started, and uses myCourses to check
 * which courses the user has joined. The text_right quit view shows the join state: it is
 * invisible before joining and visible after. myCourses uses the current Session token, so it
 * works only after signUp.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.tutorial.ACVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ACTutorialInfoTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * The Intent carries only courseId, and setup() takes the activity through create, start,
     * postCreate, resume and visible.
     */
    private static ACTutorialInfo open(int courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACTutorialInfo.class).putExtra("courseId", courseId);
        return Robolectric.buildActivity(ACTutorialInfo.class, intent).setup().get();
    }

    private static JSONArray myCourses() throws Exception {
        return Backend.post("/Course/getCourseByType", new JSONObject().put("token", Session.getToken())
                .put("type", "myCourse")).getJSONArray("data");
    }

    @Test
    public void joinDownloadsUnzipsAndPlaysThePackage() throws Exception {
        Backend.signUp("13900130001", "Tom");
        ACTutorialInfo info = open(1);
        Button start = (Button) info.findViewById(R.id.btn_start);
        // This is the label for a course the user has not joined; text_right stays invisible until
        // the join.
        Backend.await(() -> "开始训练".equals(start.getText().toString()));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.text_right).getVisibility());
        start.performClick();
        // The dialog is read right after the click, so this click has to be what shows it;
        // confirming starts the join and the package download.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Backend.await(() -> info.isFinishing());
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(ACVideoPlayer.class.getName(), play.getComponent().getClassName());
        // videoPath names the unzipped package folder, which must contain the package's info.json.
        assertTrue(new File(play.getStringExtra("videoPath"), "info.json").exists());
        // The progress bar and the quit view are checked after the join finishes, when the
        // progress has reached 100.
        Backend.await(() -> info.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) info.findViewById(R.id.progressBar)).getProgress());
        assertEquals("1", myCourses().getJSONObject(0).getString("id"));

        // A second screen for the same course shows the label for a joined course. Its click
        // starts playback at once with the same videoPath, with no dialog.
        ACTutorialInfo again = open(1);
        Button replay = (Button) again.findViewById(R.id.btn_start);
        Backend.await(() -> "开始第 1 次训练".equals(replay.getText().toString()));
        replay.performClick();
        assertEquals(play.getStringExtra("videoPath"), shadowOf(again).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void treadmillCourseJoinsAndOpensTheIndoorRun() throws Exception {
        Backend.signUp("13900130004", "Ted");
        ACTutorialInfo info = open(12);
        Button start = (Button) info.findViewById(R.id.btn_start);
        // Course 12 shows its own label, and a click goes straight to ACRunIn with no dialog while
        // the join still goes through.
        Backend.await(() -> "开始跑步".equals(start.getText().toString()));
        start.performClick();
        assertEquals(ACRunIn.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        Backend.await(() -> info.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
        assertEquals("12", myCourses().getJSONObject(0).getString("id"));
    }

    @Test
    public void secondSlimPlanIsJoinedAfterConfirming() throws Exception {
        Backend.signUp("13900130003", "Tia");
        // Joining course 91 first makes opening course 98 ask to replace the current plan. The
        // dialog message must name course 91's title, which is the title the card test expects for
        // 91.
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "91")
                .put("is_join", "1"));
        ACTutorialInfo info = open(98);
        Button start = (Button) info.findViewById(R.id.btn_start);
        Backend.await(() -> "开始闪瘦".equals(start.getText().toString()));
        start.performClick();
        // The dialog is awaited rather than read at once, so that this click's dialog is showing
        // before its positive button is pressed.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("快速减脂"));
        confirm.findViewById(R.id.positiveButton).performClick();
        Backend.await(() -> info.isFinishing());
        // After confirming, course 98 is the only joined course, so course 91 has been dropped.
        assertEquals(1, myCourses().length());
        assertEquals("98", myCourses().getJSONObject(0).getString("id"));
    }

    @Test
    public void quitLeavesTheUsersCourses() throws Exception {
        Backend.signUp("13900130002", "Tim");
        // Course 2 is joined before the screen opens, so the quit view and the joined label are
        // there from the start.
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "2")
                .put("is_join", "1"));
        ACTutorialInfo info = open(2);
        View quit = info.findViewById(R.id.text_right);
        Backend.await(() -> quit.getVisibility() == View.VISIBLE);
        assertEquals("开始第 1 次训练", ((Button) info.findViewById(R.id.btn_start)).getText().toString());
        quit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Confirming quit hides text_right again, brings back the label for an unjoined course,
        // and empties the server's course list.
        Backend.await(() -> quit.getVisibility() == View.INVISIBLE);
        assertEquals("开始训练", ((Button) info.findViewById(R.id.btn_start)).getText().toString());
        assertEquals(0, myCourses().length());
    }
}
