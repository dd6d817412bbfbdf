/*
 * Covers the small utility classes: JsonUtil's errno envelope helpers, Logger's release filtering,
 * ToastNavigator's toasts, login gate and bridge forwarding, and the preference writers that share
 * one file. It also covers FragmentUtil's replace with back stack, and LinkSpanHelper turning
 * anchor markup into coloured clickable text.
 */
package com.evvotix.yoyo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.evvotix.yoyo.ACBridge;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.run.view.ACRunIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void jsonEnvelopeSucceedsOnlyOnErrnoZero() throws Exception {
        // Only errno 0 counts as success. A reply without errno fails even when it has an errmsg.
        assertTrue(JsonUtil.isSuccess(new JSONObject("{\"errno\":0}")));
        assertFalse(JsonUtil.isSuccess(new JSONObject("{\"errmsg\":\"x\"}")));
        // Without errmsg a fixed default text is returned. With one, the server's text is returned
        // as is.
        assertEquals("请求出错", JsonUtil.getErrorMessage(new JSONObject("{\"errno\":3}")));
        assertEquals("busy", JsonUtil.getErrorMessage(new JSONObject("{\"errno\":3,\"errmsg\":\"busy\"}")));
        // A JSON null becomes a Java null. A value that is not numeric falls back to the given
        // default of 7.
        assertNull(JsonUtil.getString(new JSONObject("{\"a\":null}"), "a"));
        assertEquals(7, JsonUtil.getIntOrDefault(new JSONObject("{\"a\":\"x\"}"), "a", 7));
    }

    @Test
    public void onlyErrorsWithACauseAreLoggedInARelease() {
        // The info line is dropped, and the error with a throwable is kept, so the tag holds
        // exactly one entry.
        Logger.info("UtilsTest", "hidden");
        Logger.error("UtilsTest", "shown", new RuntimeException());
        assertEquals(1, ShadowLog.getLogsForTag("UtilsTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("UtilsTest").get(0).msg);
    }

    @Test
    public void toastsAndTheLoginGate() {
        BaseACCompat screen = Robolectric.buildActivity(BaseACCompat.class).setup().get();
        ToastNavigator.showMessage(screen, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        Intent wanted = new Intent(screen, ACRunIn.class);
        // With no token, requireLogin returns false, keeps this same intent in
        // Session.pendingIntent, and starts ACLogin.
        assertFalse(ToastNavigator.requireLogin(screen, wanted));
        assertSame(wanted, Session.pendingIntent);
        assertEquals(ACLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Once a token is set, checkLogin passes and starts nothing.
        Session.setToken("t");
        assertTrue(ToastNavigator.checkLogin(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forwardingGoesThroughTheBridge() {
        BaseACCompat screen = Robolectric.buildActivity(BaseACCompat.class).setup().get();
        // forwardToBridge starts ACBridge rather than the target. It passes the target's class
        // name in EXTRA_TARGET and carries the original extras, such as tag 4.
        ToastNavigator.forwardToBridge(screen, new Intent(screen, ACRunIn.class).putExtra("tag", 4));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ACBridge.class.getName(), started.getComponent().getClassName());
        assertEquals(ACRunIn.class.getName(), started.getStringExtra(ACBridge.EXTRA_TARGET));
        assertEquals(4, started.getIntExtra("tag", 0));
    }

    @Test
    public void everyWriterOfTheBaseValuesReachesTheSameFile() {
        Context app = RuntimeEnvironment.getApplication();
        Session.getPrefsManager().putString("msgCount", "3");
        // The raw base_shared file, the SharedPrefsCache base getter and the manager write must
        // all agree on one value.
        assertEquals("3", app.getSharedPreferences("base_shared", SharedPrefsCache.PREF_MODE).getString("msgCount", null));
        assertEquals("3", SharedPrefsCache.getInstance(app).getBaseString("msgCount", "0"));
        // The course cache reads back what it wrote through its base value.
        Session.getCourseCache().putString("saveCourse", "{}");
        assertEquals("{}", Session.getCourseCache().getBaseValue("saveCourse"));
    }

    @Test
    public void aFragmentReplacesTheContainerContent() {
        BaseACCompat screen = Robolectric.buildActivity(BaseACCompat.class).setup().get();
        Fragment fragment = new Fragment();
        // The commit is queued, so pending transactions are run before the lookup. A back stack
        // count of 1 shows the true flag adds the replace to the back stack.
        FragmentUtil.replaceFragment(screen, android.R.id.content, fragment, true);
        screen.getSupportFragmentManager().executePendingTransactions();
        assertSame(fragment, screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void linksInFeedTextBecomeClickableAndColoured() {
        // The anchor markup leaves the plain text "Bob hi", which is 6 characters long.
        Spanned text = (Spanned) LinkSpanHelper.buildHighlightedText("<a href='x'>Bob</a> hi", Color.RED, 0);
        assertEquals("Bob hi", text.toString());
        int clickable = 0;
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Spans that come from the anchor itself are skipped, so only the helper's own
            // clickable span is counted. It must cover "Bob", from 0 to 3.
            if (!(span instanceof URLSpan)) {
                clickable++;
                assertEquals(0, text.getSpanStart(span));
                assertEquals(3, text.getSpanEnd(span));
            }
        }
        assertEquals(1, clickable);
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, colour.getForegroundColor());
        // The colour span runs to the end of the text at 6, not just over the link.
        assertEquals(text.length(), text.getSpanEnd(colour));
    }
}
