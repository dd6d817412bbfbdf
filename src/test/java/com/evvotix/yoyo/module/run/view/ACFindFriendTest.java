/*
 * Checks partner matching for a treadmill run. One account waits in the server's pool, a second
 * opens ACFindFriend, and once the server pairs them the screen finishes and starts ACRunIn with
 * the partner as a User extra. womanWaiting is package-visible so ACRunInTest can seed the same
 * waiting partner.
 */
package com.evvotix.yoyo.module.run.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ACFindFriendTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Signs up a woman who waits in the server's pool for a male partner; returns her uid. */
    static String womanWaiting(String mobile, String nick) throws Exception {
        String uid = Backend.signUp(mobile, nick);
        JSONObject me = new JSONObject().put("token", Session.getToken());
        Backend.post("/userInfo/updateUserInfoByUid", me.put("gender", 2));
        Backend.post("/runner/getPartner", new JSONObject().put("token", Session.getToken()).put("to_gender", "1"));
        return uid;
    }

    @Test
    public void matchedPartnerStartsATreadmillRunTogether() throws Exception {
        String her = womanWaiting("13812000201", "Her");
        // The seeker is the latest sign-up, so ACFindFriend runs with that account's token.
        Backend.signUp("13812000202", "Him");
        ACFindFriend find = Robolectric.buildActivity(ACFindFriend.class,
                new Intent(RuntimeEnvironment.getApplication(), ACFindFriend.class).putExtra("flag", 1)).setup().get();
        Backend.await(() -> find.partner != null);
        // partner is set once the match arrives; 3 s of looper time then lets the screen's delayed
        // hand-off run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(find.isFinishing());
        Intent run = shadowOf(find).getNextStartedActivity();
        assertEquals(ACRunIn.class.getName(), run.getComponent().getClassName());
        User partner = (User) run.getSerializableExtra("findrunfriend");
        assertEquals(her, partner.uid);
        assertEquals("Her", partner.nick);
        // User.gender is a boolean, and true is expected for this partner.
        assertTrue(partner.gender);
    }
}
