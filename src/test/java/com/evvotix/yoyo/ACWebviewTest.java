/*
 * Checks the web-view screen, which is configured by intent extras: a yoyo-scheme link is
 * rewritten before loading, and the "rightbtn" extra shows a share button. That button's title and
 * link come from the local backend, and a refusal from the backend appears as a toast.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACWebviewTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    private static ACWebview open(Intent intent) {
        return Robolectric.buildActivity(ACWebview.class, intent).setup().get();
    }

    @Test
    public void opensAYoyoLinkOverHttp() {
        ACWebview web = open(new Intent().putExtra("url", "yoyo://h/p?a=1"));
        // The scheme is swapped for http while host, path and query stay; without the rightbtn
        // extra the right button stays gone.
        assertEquals("http://h/p?a=1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.text_right).getVisibility());
    }

    @Test
    public void achievementsPageGetsItsShareInfoAndShares() throws Exception {
        String uid = Backend.signUp("13900000901", "sharer");
        final ACWebview web = open(new Intent().putExtra("rightbtn", true)
                .putExtra("url", server.baseUrl() + "/Misc/myAchieve?output=2&token=" + Session.getToken()));
        assertEquals(View.VISIBLE, web.findViewById(R.id.text_right).getVisibility());
        // The share info arrives from another thread, so the test idles the main looper until
        // shareUrl is set.
        Backend.await(() -> web.shareUrl != null);
        assertEquals("我的成就", web.shareTitle);
        // The link must end with the uid that signUp returned, so sharing points at this user's
        // achievements.
        assertTrue(web.shareUrl, web.shareUrl.endsWith("uid=" + uid));
        web.findViewById(R.id.text_right).performClick();
    }

    @Test
    public void aRefusedShareInfoIsShown() {
        // The URL carries no token, so the backend refuses the share info request and the test
        // waits for the resulting toast.
        open(new Intent().putExtra("rightbtn", true).putExtra("url", server.baseUrl() + "/Misc/myAchieve"));
        Backend.await(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
