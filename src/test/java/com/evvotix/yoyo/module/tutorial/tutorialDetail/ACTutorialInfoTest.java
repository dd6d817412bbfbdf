package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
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
        Backend.await(() -> "开始训练".equals(start.getText().toString()));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.text_right).getVisibility());
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Backend.await(() -> info.isFinishing());
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(ACVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(new File(play.getStringExtra("videoPath"), "info.json").exists());
        assertEquals(View.VISIBLE, info.findViewById(R.id.text_right).getVisibility());
        assertEquals("1", myCourses().getJSONObject(0).getString("id"));
    }

    @Test
    public void quitLeavesTheUsersCourses() throws Exception {
        Backend.signUp("13900130002", "Tim");
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "2")
                .put("is_join", "1"));
        ACTutorialInfo info = open(2);
        View quit = info.findViewById(R.id.text_right);
        Backend.await(() -> quit.getVisibility() == View.VISIBLE);
        assertEquals("开始第 1 次训练", ((Button) info.findViewById(R.id.btn_start)).getText().toString());
        quit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Backend.await(() -> quit.getVisibility() == View.INVISIBLE);
        assertEquals("开始训练", ((Button) info.findViewById(R.id.btn_start)).getText().toString());
        assertEquals(0, myCourses().length());
    }
}
