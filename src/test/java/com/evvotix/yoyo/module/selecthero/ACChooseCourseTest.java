/*
 * Checks that confirming the course chooser with its second option checked joins the signed-in
 * user to course 90 on the Backend test server.
 */
package com.evvotix.yoyo.module.selecthero;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACChooseCourseTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void checkedCourseIsJoined() throws Exception {
        Backend.signUp("13915000012", "chooser");
        ACChooseCourse activity = Robolectric.buildActivity(ACChooseCourse.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.radioButton2)).setChecked(true);
        activity.findViewById(R.id.btn_ok).performClick();
        // Waiting until the screen is finishing gives the submission time to reach the server
        // before the check below.
        Backend.await(activity::isFinishing);
        JSONObject course = Backend.post("/Course/getCourseInfo", new JSONObject().put("token", Session.getToken())
                .put("course_id", "90")).getJSONObject("data");
        assertEquals(1, course.getInt("join"));
    }
}
