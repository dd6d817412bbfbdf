/*
 * Checks the experience tab of the main screen: its web page is the bundled article list, and the
 * handlers that page calls open the shared detail activity. setUp opens the main activity,
 * switches to the second tab, runs 100 ms of looper time, and takes the FRExp fragment's web view
 * from the fragment manager. fromPage then plays the page's side, posting a handler message and
 * returning the intent it started. Tests open that intent themselves to check the title and the
 * URL it loads.
 */
package com.evvotix.yoyo.module.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FRExpTest {

    private ACMain main;
    private BridgeWebView list;

    @Before
    public void setUp() {
        Backend.start();
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        main.findViewById(R.id.ac_main_tabs_2).performClick();
        // The tab switch attaches the fragment through posted work; 100 ms of looper time lets it
        // run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // list stays null if no FRExp fragment is attached, and each test then fails on its
            // first use of it.
            if (f instanceof FRExp) {
                list = (BridgeWebView) f.getView().findViewById(R.id.webView);
            }
        }
    }

    @Test
    public void expTabShowsTheArticleList() {
        assertEquals("file:///android_asset/article_list.html", shadowOf(list).getLastLoadedUrl());
    }

    @Test
    public void articleTapOpensTheArticle() throws Exception {
        Intent next = fromPage("goArticleDetailPage", new JSONObject().put("id", "12").put("title", "跑步入门").toString());
        assertEquals("file:///android_asset/article_detail.html", next.getStringExtra("url"));
        ACExpDetail detail = Robolectric.buildActivity(ACExpDetail.class, next).setup().get();
        assertEquals("跑步入门", detail.getTitle().toString());
        assertEquals("file:///android_asset/article_detail.html", shadowOf((BridgeWebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void linkTapOpensTheLinkPageWhichShares() throws Exception {
        // the link entry of article_list.html (LINKS in articles.js), as its script sends it
        String page = "file:///android_asset/score_desc.html", host = Backend.start().baseUrl();
        // The link page must be named in the list page's script and exist among the assets; open()
        // throws if the file is absent.
        assertTrue(new Scanner(main.getAssets().open("articles.js"), "UTF-8").useDelimiter("\\A").next().contains(page));
        main.getAssets().open("score_desc.html").close();
        // Thumb and URL point at the backend's base URL.
        JSONObject share = new JSONObject().put("title", "钻石说明").put("desc", "每天按计划完成饮食即可获得钻石，钻石数量决定排行榜名次。")
                .put("thumb", host + "/static/icon.png").put("url", host);
        Intent next = fromPage("goLinkPage", new JSONObject().put("href", page).put("title", "钻石说明")
                .put("share_info", share).toString());
        assertEquals(page, next.getStringExtra("url"));
        ACExpDetail detail = Robolectric.buildActivity(ACExpDetail.class, next).setup().get();
        assertEquals("钻石说明", detail.getTitle().toString());
        assertEquals(page, shadowOf((BridgeWebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        // Choosing share must not throw; nothing more about it is checked.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
    }

    /** The page calls a native handler as its script would; returns the activity that call started. */
    private Intent fromPage(String handler, String data) throws Exception {
        // No callbackId is sent, so no reply is awaited; only the started activity is checked.
        list.postMessage(new JSONObject().put("handlerName", handler).put("data", data).toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ACExpDetail.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
