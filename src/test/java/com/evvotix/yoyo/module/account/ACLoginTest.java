/*
 * Tests the login screen against the test backend: a successful phone login, a refused password,
 * local checks on empty fields, and the three social sign-in buttons. The static helpers logIn and
 * tap are shared by the other account tests; tap also drains the main looper so posted work runs
 * before the caller's next assertion.
 */
package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.mine.ACMyRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACLoginTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void phoneLoginStoresTheSessionAndOpensTheRequestedScreen() throws Exception {
        String uid = Backend.signUp("13900070101", "Amy");
        CommonUtils.logoutQuietly();
        Intent wanted = new Intent(RuntimeEnvironment.getApplication(), ACMyRecord.class);
        // The pending intent is set before logging in; once logged in, the screen must start
        // exactly this intent, as checked further down.
        Session.pendingIntent = wanted;
        ACLogin login = logIn("13900070101", Backend.PASSWORD);
        Backend.await(login::isFinishing);
        assertTrue(CommonUtils.isLoggedIn());
        assertEquals(uid, AppSettings.getUserId());
        assertEquals("Amy", AppSettings.getNickName());
        assertEquals(170, AppSettings.getHeight());
        // A phone login records login type "3" in the settings cache.
        assertEquals("3", Session.getSettingsCache().getBaseString("SYS_SETTING_LOGIN_TYPE", ""));
        assertEquals(wanted, shadowOf(login).getNextStartedActivity());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.evvotix.yoyo.action.LOGINED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        Backend.signUp("13900070102", "Bob");
        CommonUtils.logoutQuietly();
        ACLogin login = logIn("13900070102", "wrong-one");
        // The toast carries the server's own refusal ("phone number or password wrong"), and the
        // test waits for it because the request runs in the background.
        Backend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(CommonUtils.isLoggedIn());
    }

    @Test
    public void emptyPhoneOrPasswordShowsTheScreensMessageAndSendsNothing() throws Exception {
        ACLogin login = logIn("", "secret1");
        assertEquals(login.getString(R.string.acreg_err_need_mobile), ShadowToast.getTextOfLatestToast());
        logIn("13900070103", "");
        assertEquals(login.getString(R.string.acreg_err_need_psw), ShadowToast.getTextOfLatestToast());
        // Sleeping and then idling gives any stray request time to answer; a count of exactly two
        // toasts shows that only the screen's own messages appeared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void socialSignInCancelledByTheStandInLeavesAGuest() {
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        // Each of the three social buttons must show the "authorization cancelled" toast and leave
        // the user logged out on the login screen.
        for (int id : new int[]{R.id.btn_wechat, R.id.btn_qq, R.id.btn_weibo}) {
            tap(login, id);
            assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(CommonUtils.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    /** Opens the login screen, types the phone and password and taps login. */
    static ACLogin logIn(String mobile, String password) {
        // Builds a new login activity on every call, so each attempt starts from an empty screen.
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        tap(login, R.id.btn_login);
        return login;
    }

    /** Taps a view; ButterKnife's click guard lets the next tap through only after a main-loop pass. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
