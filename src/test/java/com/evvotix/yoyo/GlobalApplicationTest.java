/*
 * Checks application start-up and its crash handler. The base URLs follow the yoyo.server property
 * or the server_base_url resource, and the guard service is started. An uncaught exception while a
 * partner is set stores a notice naming both users and broadcasts the crash action.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.model.YoYoExceptionData;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.guard.GuardService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    /**
     * CrashData.partner is static, so clearing it after each test keeps a partner from leaking
     * into later tests in the same sandbox.
     */
    @After
    public void tearDown() {
        CrashData.partner = null;
    }

    @Test
    public void startsWithItsSettingsAndTheGuard() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        assertSame(app, GlobalApplication.getInstance());
        // The property is present only if Backend.start ran earlier in this JVM; otherwise the
        // resource value is expected.
        assertEquals(System.getProperty("yoyo.server", app.getString(R.string.server_base_url)), AppSettings.baseUrlString);
        assertEquals(AppSettings.baseUrlString, AppSettings.API_URL);
        assertEquals(AppSettings.baseUrlString, AppSettings.HOST);
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aCrashWhileRunningWithAPartnerLeavesANoticeForTheGuard() {
        Backend.start();
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        AppSettings.setUserId("7");
        CrashData.partner = new User();
        CrashData.partner.uid = "8";
        // Calls the installed default handler directly on the test thread. The handler stores the
        // exception data in the session under SYS_EXCEPTION_DATA_TAG, with user 7 as sender and
        // partner 8 as receiver, and that entry is read back next.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        YoYoExceptionData data = new YoYoExceptionData(Session.getInstance().getString("SYS_EXCEPTION_DATA_TAG"));
        assertEquals("8", data.data.optString("toUser"));
        assertEquals("7", data.data.optString("fromUser"));
        boolean sent = false;
        // Other broadcasts may have been sent too, so every recorded intent is scanned for the
        // crash action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.evvotix.yoyo.action.APP_CRASHED".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
