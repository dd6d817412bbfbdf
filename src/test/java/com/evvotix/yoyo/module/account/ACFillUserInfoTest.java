/*
 * Drives the two profile-completion screens shown after sign-up, against the backend started in
 * setUp. Step one sets gender, nick and an avatar chosen through the photo picker; step two sets
 * height and weight on wheels and then enters the main screen. Each test signs up a fresh number,
 * seeds the stored settings the screen reads on start, acts on views through Robolectric, polls
 * with Backend.await until the activity finishes, and then checks AppSettings. Step two also reads
 * the profile back from the server and checks the login broadcast.
 */
package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACFillUserInfoTest {

    /**
     * Kept so the avatar check can build the expected upload URL from the server's base URL.
     */
    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void step1KeepsNickGenderAndTheUploadedAvatar() throws Exception {
        Backend.signUp("13900070401", "");
        // Stored gender 0 preselects the female button, as the next line checks; switching to male
        // must then save 1.
        AppSettings.setGender(0);
        ACFillUserInfo_1 step1 = Robolectric.buildActivity(ACFillUserInfo_1.class).setup().get();
        assertTrue(((RadioButton) step1.findViewById(R.id.rg_gender_female)).isChecked());
        ((RadioButton) step1.findViewById(R.id.rg_gender_male)).setChecked(true);
        ACLoginTest.tap(step1, R.id.avatar);
        // Tapping the avatar launches the multiple-pick action; answering that intent with a
        // "photos" array holding one path is how the screen receives the chosen image.
        Intent pick = shadowOf(step1).getNextStartedActivity();
        assertEquals("com.evvotix.yoyo.ACTION_MULTIPLE_PICK", pick.getAction());
        shadowOf(step1).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", new String[]{photo()}));
        ((EditText) step1.findViewById(R.id.et_nick)).setText("Tom");
        ACLoginTest.tap(step1, R.id.btn_next);
        // Next uploads the avatar and saves the profile over the network, so the test waits for
        // the screen to finish before asserting.
        Backend.await(step1::isFinishing);

        assertEquals("Tom", AppSettings.getNickName());
        assertEquals(1, AppSettings.getGender());
        // The message argument prints the stored avatar when it does not point at the server's
        // upload path.
        assertTrue(AppSettings.getAvatar(), AppSettings.getAvatar().startsWith(server.baseUrl() + "/upload/"));
        assertEquals(ACFillUserInfo_2.class.getName(),
                shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void step2SavesHeightWeightAndPushIdThenEntersTheApp() throws Exception {
        String uid = Backend.signUp("13900070402", "Tom");
        AppSettings.setGender(2);
        Session.getSettingsCache().putBaseValue("pushid", "inst-7");
        ACFillUserInfo_2 step2 = Robolectric.buildActivity(ACFillUserInfo_2.class).setup().get();
        TextView height = (TextView) step2.findViewById(R.id.text_height);
        assertEquals("160", height.getText().toString());
        assertEquals("45", ((TextView) step2.findViewById(R.id.text_weight)).getText().toString());
        // A 56 dp drag moves the height wheel by exactly one step, from 160 to 161, as the next
        // assert confirms.
        drag(step2.findViewById(R.id.wheelView), 56);
        assertEquals("161", height.getText().toString());
        ACLoginTest.tap(step2, R.id.btn_finish);
        Backend.await(step2::isFinishing);

        assertEquals(ACMain.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertEquals(161, AppSettings.getHeight());
        assertEquals("45", AppSettings.getWeight());
        // The newest broadcast must be the login action, so finishing step two announces the
        // login.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.evvotix.yoyo.action.LOGINED", sent.get(sent.size() - 1).getAction());
        // Reading the profile back by uid shows the height and weight reached the server, not only
        // local settings.
        JSONObject info = Backend.post("/UserInfo/GetUserInfoByUids", new JSONObject().put("uids", uid))
                .getJSONObject("data").getJSONObject(uid);
        assertEquals(161, info.getInt("height"));
        assertEquals("45", info.getString("weight"));
    }

    /** Drags a wheel by the given number of dp against its axis, without letting go. */
    static void drag(View wheel, float dp) {
        // Converts dp to pixels with the screen density; for example, 56 dp at density 1.5 gives
        // 84 px.
        float px = dp * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Both coordinates shift by px, so the move registers whichever axis the wheel scrolls
        // along.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300 - px, 300 - px, 0));
    }

    /**
     * Writes a blank 64x64 PNG into the app's cache directory and returns its path, for use as the
     * picked photo.
     */
    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
