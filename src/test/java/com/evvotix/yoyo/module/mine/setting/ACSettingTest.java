/*
 * Drives the settings screen under Robolectric against the local test backend, one test per row:
 * the message switch, cache clearing, store rating, the update check, the about panel and logout.
 * Each test starts the backend and builds a fresh ACSetting in setUp, then taps rows through
 * click, which idles the main looper after every tap so the next tap is accepted. Confirm dialogs
 * are answered by pressing positiveButton on ShadowDialog's latest dialog. Results are read back
 * from stored settings, files on disk, toasts, started intents and sent broadcasts.
 */
package com.evvotix.yoyo.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.config.MessageSettings;
import com.evvotix.yoyo.common.control.download.DownloadManager;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.hyphenate.chat.EMClient;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ACSettingTest {

    private ACSetting setting;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so any server work the screen or the tests do has a
        // backend to talk to.
        Backend.start();
        setting = Robolectric.buildActivity(ACSetting.class).setup().get();
    }

    @Test
    public void messageSwitchStoresEachTap() {
        // A second MessageSettings on the same context reads what the screen stores, so the
        // assertions depend on isMessageOn reading the persisted value on each call.
        MessageSettings stored = new MessageSettings(setting);
        boolean before = stored.isMessageOn();
        click(R.id.is_open_msg);
        assertEquals(!before, stored.isMessageOn());
        // If the switch started on, one tap turns it off and the button must show the off
        // drawable; if it started off, the on drawable.
        assertEquals(before ? R.mipmap.ios7_switch_off : R.mipmap.ios7_switch_on,
                shadowOf((CompoundButton) setting.findViewById(R.id.is_open_msg)).getButtonDrawableId());
        // The second tap must bring back the first value, which shows each tap toggles instead of
        // only setting one state.
        click(R.id.is_open_msg);
        assertEquals(before, stored.isMessageOn());
    }

    @Test
    public void clearCacheDeletesDownloadedVideos() throws Exception {
        // An empty file is enough; it only has to exist in the tutorial download folder for
        // clearing to remove it.
        File video = new File(DownloadManager.TUTORIAL_DIR, "a.mp4");
        // The folder may not exist in a fresh test environment; createNewFile then returns true
        // only if it really made the file.
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        click(R.id.rl_clear_cache);
        // Nothing is deleted until the confirm dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(video.exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheDeletesDownloadedCourseFolders() throws Exception {
        // Downloading a course needs a signed-up session.
        Backend.signUp("13900093002", "Cal");
        Intent open = new Intent(setting, ACTutorialInfo.class).putExtra("courseId", 1);
        ACTutorialInfo info = Robolectric.buildActivity(ACTutorialInfo.class, open).setup().get();
        Button start = (Button) info.findViewById(R.id.btn_start);
        // Waits for the first-start label so the course info has loaded before the tap.
        Backend.await(() -> "开始训练".equals(start.getText().toString()));
        start.performClick();
        // Confirms the download dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Both conditions must hold: the info screen is finishing and its text_right view is
        // visible, before the started intent is read.
        Backend.await(() -> info.isFinishing() && info.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
        // The started screen receives the course folder as videoPath, and info.json in it shows
        // that the download wrote files there.
        File course = new File(shadowOf(info).getNextStartedActivity().getStringExtra("videoPath"));
        assertTrue(new File(course, "info.json").exists());

        click(R.id.rl_clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(course.exists());
        // A new info screen for the same course, built after clearing, shows the replay label, yet
        // tapping it must start no activity now that the folder is deleted.
        ACTutorialInfo again = Robolectric.buildActivity(ACTutorialInfo.class, open).setup().get();
        Button replay = (Button) again.findViewById(R.id.btn_start);
        Backend.await(() -> "开始第 1 次训练".equals(replay.getText().toString()));
        replay.performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStore() {
        click(R.id.rl_evaluation_app);
        assertEquals("market://details?id=com.evvotix.yoyo",
                shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckSaysTheAppIsCurrent() {
        click(R.id.rl_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text is built from AppSettings.getVersionName, so it follows any version
        // change.
        assertEquals("当前是最新版本,版本号v" + AppSettings.getVersionName(),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aboutPanelShowsTheVersionAndTheAgreement() {
        click(R.id.rl_about_yoyo);
        // The about row opens a panel inside this same activity; its version text is the version
        // name prefixed with V.
        assertEquals("V" + AppSettings.getVersionName(), ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        click(R.id.ll_protocol);
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(ACWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/agreement.html", page.getStringExtra("url"));
        // After back, rl_setting_container must be INVISIBLE, not GONE.
        setting.onBackPressed();
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.rl_setting_container).getVisibility());
    }

    @Test
    public void logoutLeavesTheAppAndChatLoggedOut() throws Exception {
        String uid = Backend.signUp("13900093001", "Amy");
        // Logs the chat client in with the new account's uid and token, so logout has both an app
        // session and a chat login to end.
        Backend.chatAs(uid, Session.getToken());
        click(R.id.rl_quit_yoyo);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Logout completes asynchronously; the checks wait for the activity to finish.
        Backend.await(() -> setting.isFinishing());
        // After logout Session holds an empty token, not null.
        assertEquals("", Session.getToken());
        assertFalse(EMClient.getInstance().isConnected());
        // get(0) relies on the logout broadcast being the first one this test sends.
        assertEquals("com.evvotix.yoyo.action.LOGOUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    /** Clicks, then lets ButterKnife's click debouncer re-enable clicks (it posts that to the main looper). */
    private void click(int id) {
        setting.findViewById(id).performClick();
        // Without this idle the debouncer would still block clicks, and a second tap, as in the
        // message-switch test, would be ignored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
