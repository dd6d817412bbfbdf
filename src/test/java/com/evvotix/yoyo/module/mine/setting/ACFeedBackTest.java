/*
 * Tests the feedback screen. Reached from settings, its send button is enabled only once text is
 * typed, and sending closes it with a success toast. Separately, its group QR code loads and can
 * be saved from a dialog. Both tests build the activity with Robolectric and wait for the parts
 * that finish later.
 */
package com.evvotix.yoyo.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class ACFeedBackTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void feedbackFromSettingsIsSentAndClosesTheScreen() throws Exception {
        Backend.signUp("13900094001", "Amy");
        ACSetting setting = Robolectric.buildActivity(ACSetting.class).setup().get();
        setting.findViewById(R.id.rl_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen only records the Intent, so ACFeedBack is built from that Intent by
        // hand.
        Intent next = shadowOf(setting).getNextStartedActivity();
        ACFeedBack feedback = Robolectric.buildActivity(ACFeedBack.class, next).setup().get();
        // While the text is empty, the send button stays disabled.
        assertEquals(false, feedback.findViewById(R.id.title_bar_right_tv).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("hello");
        assertTrue(feedback.findViewById(R.id.title_bar_right_tv).isEnabled());
        feedback.findViewById(R.id.title_bar_right_tv).performClick();
        // The screen closes only after the send completes, so the test waits for finishing before
        // reading the toast.
        Backend.await(() -> feedback.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupQrCodeLoadsAndCanBeSaved() throws Exception {
        // No user is signed up here; only the QR image is needed.
        ACFeedBack feedback = Robolectric.buildActivity(ACFeedBack.class).setup().get();
        // the image loader hands its answers on 100 ms after they arrive, so the clock moves while waiting
        Backend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return feedback.qrBitmap != null;
        });
        // Tapping the loaded QR code opens a dialog whose positive button saves the image.
        feedback.findViewById(R.id.iv_qrc).performClick();
        // Runs queued work, so the dialog is showing before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
    }
}
