/*
 * Exercises the splash screen against the local backend, which is started before each test: the
 * countdown label, the hand-off to the main screen, the skip button, leaving during the countdown,
 * the cached splash image's link, and an incomplete profile that clears the login. Each test
 * builds a fresh splash through the helper below. Time is driven by advancing the main looper's
 * clock rather than by waiting.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACSplashTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Creates, starts and resumes the activity, so its countdown is already posted on the main
     * looper when the test code begins.
     */
    private static ACSplash splash() {
        return Robolectric.buildActivity(ACSplash.class).setup().get();
    }

    @Test
    public void countsDownThenHandsOnToMain() {
        ACSplash splash = splash();
        // After 3.1 s of looper time the label still shows a count and nothing has been started;
        // one more second brings the hand-off, so the switch to the main screen falls between
        // those two moments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("2 跳过", ((TextView) splash.findViewById(R.id.tv_jump)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The splash must also finish itself, so that back from the main screen does not return to
        // it.
        assertEquals(ACMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNothingLater() {
        ActivityController<ACSplash> controller = Robolectric.buildActivity(ACSplash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back is pressed one second in and the activity is torn down; idling seven more seconds
        // runs anything the countdown still had posted, and a null next intent shows that nothing
        // fired after the screen went away.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void skipGoesToMainAtOnce() {
        ACSplash splash = splash();
        splash.findViewById(R.id.tv_jump).performClick();
        assertEquals(ACMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theCachedSplashOpensItsLinkOnTheNextStart() {
        splash();
        // The first start fetches the config from the server; waiting until the stored API config
        // mentions "splash" makes sure the second start finds the cached image and its link.
        Backend.await(() -> Session.getApiConfig().contains("splash"));
        ACSplash splash = splash();
        splash.findViewById(R.id.iv_splash).performClick();
        // Tapping the image queues two starts, and getNextStartedActivity pops them in order: the
        // gift page with the link and title as extras first, then the main screen.
        Intent gift = shadowOf(splash).getNextStartedActivity();
        assertEquals(ACLuckGift.class.getName(), gift.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/Misc/myAchieve?output=2", gift.getStringExtra("url"));
        assertEquals("闪瘦计划", gift.getStringExtra("title"));
        assertEquals(ACMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIncompleteProfileCountsAsLoggedOut() throws Exception {
        Backend.signUp("13900000201", "half");
        // Signing up leaves a full session, and zeroing the height makes the profile incomplete;
        // starting the splash must then reset the token to an empty string.
        AppSettings.setHeight(0);
        splash();
        assertEquals("", Session.getToken());
    }
}
