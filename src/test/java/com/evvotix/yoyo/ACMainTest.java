/*
 * Robolectric tests for ACMain, run against the Backend helper: tabs, keys, the unread badge,
 * login and logout broadcasts, resending when the network returns, the update check, map sync and
 * chat setup. setUp starts Backend and logs the chat client out, so no test inherits a chat
 * session. Tests that wait on network work use Backend.await, while those that need only posted
 * main-thread work idle the main Looper. A call to started() whose result is ignored clears old
 * launches before the step that is checked.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotix.yoyo.common.util.storage.FileCopier;
import com.evvotix.yoyo.module.account.ACLogin;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACMainTest {

    @Before
    public void setUp() {
        Backend.start();
        EMClient.getInstance().logout(true, Backend.NO_REPLY);
    }

    private static ACMain main() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its tabs and fragments exist before the test runs.
        return Robolectric.buildActivity(ACMain.class).setup().get();
    }

    /** The activities started since the last call: class names, or the category of an implicit intent. */
    private static List<String> started(ACMain main) {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and a
        // later call sees only newer launches.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Implicit intents, such as the HOME one, have no component, so their first category
            // is recorded instead.
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getCategories().iterator().next());
        }
        return names;
    }

    @Test
    public void tabsSwitchAndTheMineTabAsksALoggedOutUserToLogIn() {
        ACMain main = main();
        main.findViewById(R.id.ac_main_tabs_2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        // Runs the work posted by the tab switch, and the drain below discards any launches it
        // made, so the next check sees only the mine tab's.
        shadowOf(Looper.getMainLooper()).idle();
        started(main);
        main.findViewById(R.id.ac_main_tabs_3).performClick();
        // With no user logged in, the mine tab opens ACLogin and the pager stays on tab 2.
        assertEquals(Arrays.asList(ACLogin.class.getName()), started(main));
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    @Test
    public void keysReachTheTabsAndBackGoesHomeOnce() {
        ACMain main = main();
        final int[] keys = {0};
        View root = main.findViewById(R.id.ac_main_root);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys[0]++;
                return true;
            }
        });
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, keys[0]);
        started(main);
        // A full down-then-up press; the test expects one HOME launch and no finish, so back sends
        // the app to the background instead of closing it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(Intent.CATEGORY_HOME), started(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void badgeShowsTheServersUnreadNotices() throws Exception {
        Backend.signUp("13900000401", "commenter");
        // The test treats Session's token right after each sign-up as that user's token, so
        // commenter belongs to the first user and the feed is posted as the author.
        String commenter = Session.getToken();
        Backend.signUp("13900000402", "author");
        String feed = Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken())
                .put("content", "hello")).getString("data");
        for (int i = 0; i < 2; i++) {
            Backend.post("/Feed/CommentFeed", new JSONObject().put("token", commenter).put("feed_id", feed)
                    .put("comment", "nice " + i));
        }
        final ACMain main = main();
        // Waits until ACMain has fetched the count and stored it as the string "2" under msgCount.
        Backend.await(() -> "2".equals(main.getSharedPreferences("base_shared", 4).getString("msgCount", "")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sys_msg_notice).getVisibility());
    }

    @Test
    public void loginAndLogoutReachEveryTab() throws Exception {
        ACMain main = main();
        final TextView heroNick = (TextView) main.getFragment(ACMain.TAB_HOME).getView().findViewById(R.id.tvMyNickName);
        TextView mineNick = (TextView) main.getFragment(ACMain.TAB_MINE).getView().findViewById(R.id.tv_mine_user_name);
        assertEquals("未登录", heroNick.getText().toString());
        Backend.signUp("13900000501", "Amy");
        // Starting from another tab shows that the login broadcast also moves the pager back to
        // TAB_HOME.
        main.selectTab(ACMain.TAB_EXP);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Amy", heroNick.getText().toString());
        assertEquals("Amy", mineNick.getText().toString());
        assertEquals(ACMain.TAB_HOME, main.viewPager.getCurrentItem());

        // The token is cleared before the logout broadcast, and the drain keeps earlier launches
        // out of the ACLogin check.
        Session.setToken("");
        started(main);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录", heroNick.getText().toString());
        assertTrue(started(main).contains(ACLogin.class.getName()));
    }

    @Test
    public void networkBackResendsTheUnsentRunAndTheSavedCourse() throws Exception {
        Backend.signUp("13900000601", "runner");
        ACMain main = main();
        // An unsent run of 1000 metres in 600 seconds and a saved 300-second course, both stored
        // before the connectivity broadcast.
        AppSettings.setNoSubmitRunData(new JSONObject().put("startTime", 1000).put("endTime", 1600)
                .put("metre", "1000").put("second", 600).toString());
        Session.getCourseCache().putString("saveCourse", new JSONObject().put("course_id", "1")
                .put("second", 300).toString());
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both stores being empty means ACMain sent each item and cleared it; the server query
        // below confirms that they arrived.
        Backend.await(() -> AppSettings.getNoSubmitRunData().isEmpty()
                && Session.getCourseCache().getBaseValue("saveCourse").isEmpty());
        String records = Backend.post("/runInfo/getRunInfoByUid", new JSONObject().put("token", Session.getToken())
                .put("pageno", 1)).getJSONObject("data").getJSONArray("data").toString();
        // The records JSON serves as the failure message.
        assertTrue(records, records.contains("\"metre\":\"1000\"") && records.contains("\"fk_course_id\":\"1\""));
    }

    private static String texts(View view) {
        // Collects a view tree's text depth-first, with each child after a '|'; a layout holding
        // TextViews A and B gives "|A|B".
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append('|').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void updateCheckFindsNoUpdate() {
        main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No shown dialog may contain the download button text.
            assertFalse(texts(dialog.getWindow().getDecorView()).contains("去下载"));
        }
    }

    @Test
    public void mapSyncForgetsTheMapFoldersItRemoves() throws Exception {
        Backend.signUp("13900000931", "mapper");
        File old = new File(FileCopier.MAPS_DIR, "7_old");
        // A map folder that exists locally before startup; the test expects the sync to delete it.
        assertTrue(old.mkdirs() && new File(old, "point.json").createNewFile());
        main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ACMain starts the sync a second in
        Backend.await(() -> !old.exists());
        // The folder must also leave FileCopier's directory list, not only the disk.
        assertFalse(FileCopier.getDirectories().contains("7_old"));
    }

    @Test
    public void chatAccountIsRegisteredOnFirstLoginAndGetsTheWelcome() throws Exception {
        String uid = Backend.signUp("13900000801", "chatter");
        final ACMain main = main();
        // The first login should register the chat account, and the system conversation "11111"
        // should hold exactly one welcome message.
        Backend.await(() -> {
            EMConversation system = EMClient.getInstance().chatManager().getConversation("11111");
            return system != null && system.getAllMsgCount() == 1;
        });
        assertEquals(uid, EMClient.getInstance().getCurrentUser());
        shadowOf(Looper.getMainLooper()).idle();
        // Once posted main-thread work has run, the welcome message also lights the notice badge.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sys_msg_notice).getVisibility());
    }
}
