/*
 * Drives the Mine tab of the main screen under Robolectric against Backend. Two users are signed
 * up so that Amy's feed gets one like. The test then checks the tab's profile fields, its
 * new-message badge and every entry that starts another screen. Backend.signUp leaves the new
 * user's token in Session, so Amy's token and settings are restored before the main activity is
 * built. The tap helper runs the main looper after each click, so queued work and the next click
 * both go through.
 */
package com.evvotix.yoyo.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.setting.ACFeedBack;
import com.evvotix.yoyo.module.mine.setting.ACSetting;
import com.evvotix.yoyo.module.msg.ACMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FRMineTest {

    @Before
    public void setUp() {
        // Every signUp and post below needs Backend started first.
        Backend.start();
    }

    @Test
    public void hubShowsTheProfileAndNewMessagesAndOpensEveryScreen() throws Exception {
        String amy = Backend.signUp("13900080101", "Amy");
        // signUp switched Session to Amy's token; it is kept here because Bob's signUp replaces
        // it.
        String amyToken = Session.getToken();
        String feed = Backend.post("/Feed/PushFeed", new JSONObject().put("token", amyToken).put("content", "hi"))
                .getString("data");
        Backend.signUp("13900080102", "Bob");
        // Bob's token is current now, so the like comes from Bob and lands on Amy's feed.
        Backend.post("/Feed/LikeFeed", new JSONObject().put("token", Session.getToken()).put("feed_id", feed)
                .put("like", "on"));
        // Restores Amy as the logged-in user before the activity reads Session and AppSettings.
        Session.setToken(amyToken);
        AppSettings.setUserId(amy);
        AppSettings.setNickName("Amy");

        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        tap(main.findViewById(R.id.ac_main_tabs_3));
        View hub = main.getFragment(ACMain.TAB_MINE).getView();
        TextView badge = (TextView) hub.findViewById(R.id.tv_new_message);
        // The badge must read one more than the chat SDK's unread count, the extra one following
        // Bob's single like; for example, 0 unread chats gives "1".
        String unread = String.valueOf(EMClient.getInstance().chatManager().getUnreadMsgsCount() + 1);
        // The count arrives from Backend after the tab opens, so the test waits rather than
        // asserting at once.
        Backend.await(() -> badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString()));
        assertEquals("Amy", text(hub, R.id.tv_mine_user_name));
        assertEquals(main.getString(R.string.ID_) + amy, text(hub, R.id.tv_mine_yoyo_id));

        // Drains the activities started so far, so each later getNextStartedActivity returns only
        // the one launched by the matching tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        // Each row pairs a clickable view id in the hub with the activity class it must start.
        Object[][] rows = {{R.id.tv_edit, ACMyInfo.class}, {R.id.rl_fragment_mine_run_record, ACMyRecord.class},
                {R.id.rl_fragment_mine_slim_record, ACRecordSilm.class}, {R.id.rl_fragment_mine_run_weight, ACRecordFat.class},
                {R.id.rl_fragment_mine_my_achievement, ACWebview.class}, {R.id.ll_fragment_mine_diamoned, ACScoreAbout.class},
                {R.id.rl_fragment_mine_feedback, ACFeedBack.class}, {R.id.ll_fragment_mine_moment, ACMomentsList.class},
                {R.id.ll_fragment_mine_message, ACMsg.class}, {R.id.title_bar_right_tv, ACSetting.class}};
        for (Object[] row : rows) {
            tap(hub.findViewById((Integer) row[0]));
            // Class names are compared because the shadow records the started Intent, not an
            // activity instance.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view; ButterKnife's click guard lets the next tap through only after a main-loop pass. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
