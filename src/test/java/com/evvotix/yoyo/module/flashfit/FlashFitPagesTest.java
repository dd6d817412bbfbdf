/*
 * Tests the hybrid slim pages by acting as the web page side of a BridgeWebView bridge. open
 * starts the activity and fires onPageFinished itself, which makes the app evaluate its first
 * script (the ready message) in the page. params pulls the ready event's data out of that script,
 * api posts to Backend as the page would, with the token's common parameters merged in, and call
 * sends a bridge message and idles the main looper so handler effects can be checked. The fields
 * activity and web are set by open and read by every helper, so each test must open a screen
 * first.
 */
package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.flashfit.newslim.ACTomorrowPlan;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The hybrid slim pages (FF-10..15) through their bridge handlers; the page side is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class FlashFitPagesTest {

    private Activity activity;
    /**
     * The activity's webView, cast to BridgeWebView; sent, call and params go through it.
     */
    private BridgeWebView web;

    @Before
    public void setUp() {
        Backend.start();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        activity = c.setup().get();
        web = (BridgeWebView) activity.findViewById(R.id.webView);
        // The test fires onPageFinished with the last loaded URL, because no page actually runs
        // under the shadow WebView; this is what prompts the app to send its ready message.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return c.get();
    }

    /** What the app last sent to the page. */
    private String sent() {
        // Only the most recent script counts, so earlier messages are no longer visible once the
        // app sends another.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The page calls an app handler (callbackId js_1). */
    private void call(String handler, String data) throws Exception {
        // The data field is always a string, even when it holds JSON; idling runs the handler and
        // any reply it posts back under callbackId js_1.
        web.postMessage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_1").toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ready event's params, as the page's Yoyo.ready reads them. */
    private JSONObject params() throws Exception {
        String js = sent();
        // Takes the text between the first '(' and the last ')' as a JSON array of messages; for
        // example f([{"handlerName":"yoyoNativeReady","data":"{\"route\":\"TodayRank\"}"}]) gives
        // one message whose data string is parsed again into an object with route TodayRank.
        JSONArray messages = new JSONArray(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        for (int i = 0; i < messages.length(); i++) {
            if ("yoyoNativeReady".equals(messages.getJSONObject(i).optString("handlerName"))) {
                return new JSONObject(messages.getJSONObject(i).getString("data"));
            }
        }
        // Failing with the whole script as the message shows what the app sent when no ready event
        // is among the messages.
        throw new AssertionError(js);
    }

    /** What the page's Yoyo.api posts (the body and the token's common params); returns the data. */
    private static Object api(JSONObject params, String path, JSONObject body) throws Exception {
        // The token parameter is itself a JSON object string of common parameters; body keys are
        // copied over it, so a body key replaces a same-named common one. Only the response's data
        // member is returned.
        JSONObject all = new JSONObject(params.getString("token"));
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            all.put(k, body.get(k));
        }
        return Backend.post(path, all).get("data");
    }

    /** Signs up and joins a slim plan. */
    private static String member(String mobile, String nick, String plan) throws Exception {
        // The join uses the token set by this sign-up, so the new user is both the one returned
        // and the one who joins.
        String uid = Backend.signUp(mobile, nick);
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", plan)
                .put("is_join", "1"));
        return uid;
    }

    private Intent started(Class<?> type) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void rankingListsThePlansFollowersByDiamondsAndOpensThem() throws Exception {
        // Both users join plan 97, and the meal score is posted with Bob's token because he signed
        // up last; the ranking then shows Bob first with score 10 and Amy second.
        String amy = member("13911000121", "Amy", "97");
        String bob = member("13911000122", "Bob", "97");
        Backend.post("/SlimSM/MealScore", new JSONObject().put("token", Session.getToken()).put("slim_index", 1)
                .put("slim_meal", "lunch").put("meal_score", "perfect"));
        open(ACFlashFitTopList.class, new Intent().putExtra("hero_id", "97").putExtra("route", "TodayRank"));
        assertEquals("file:///android_asset/ranking_list.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("今日钻石排行榜", activity.getTitle().toString());
        JSONObject p = params();
        // The route and hero_id come from the intent extras through the ready params, so this
        // posts to /SlimSM/TodayRank for hero 97.
        JSONArray rows = (JSONArray) api(p, "/SlimSM/" + p.getString("route"), new JSONObject().put("hero_id", p.getString("hero_id")));
        assertEquals(2, rows.length());
        assertEquals(bob, rows.getJSONObject(0).getString("uid"));
        assertEquals(10, rows.getJSONObject(0).getInt("score"));
        assertEquals(amy, rows.getJSONObject(1).getString("uid"));
        call("goUserProfilePage", bob);
        assertEquals(bob, started(ACMomentsList.class).getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        // On this screen the share menu item opens ACScoreAbout with the score description page
        // instead of sharing.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("file:///android_asset/score_desc.html", started(ACScoreAbout.class).getStringExtra("web_url"));
    }

    @Test
    public void myDiamondsPageGetsTheToken() throws Exception {
        Backend.signUp("13911000101", "Amy");
        open(ACScoreAbout.class, new Intent());
        assertEquals("file:///android_asset/my_score.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("我的钻石", activity.getTitle().toString());
        // The script is used as the assertion message so a failure shows what was sent instead of
        // the token.
        assertTrue(sent(), sent().contains(Session.getToken()));
    }

    @Test
    public void tomorrowPlanShowsTheNextDayAndOpensTheHero() throws Exception {
        member("13911000123", "Amy", "91");
        open(ACTomorrowPlan.class, new Intent());
        assertEquals("file:///android_asset/tomorrow_plan.html", shadowOf(web).getLastLoadedUrl());
        JSONObject p = params();
        JSONObject today = (JSONObject) api(p, "/SlimSM/TodaySMInfo", new JSONObject());
        // Asking for today's index plus one and getting 2 shows that a newly joined user is on day
        // 1.
        JSONObject next = (JSONObject) api(p, "/SlimSM/TodaySMInfo", new JSONObject().put("hero_id", today.getString("hero_id"))
                .put("slim_index", today.getInt("slim_index") + 1));
        assertEquals(2, next.getInt("slim_index"));
        assertEquals("91", next.getString("hero_id"));
        assertEquals("第2天 教练寄语", next.getJSONObject("video").getString("title"));
        assertTrue(next.getJSONObject("breakfast").getString("desc").contains("燕麦片"));
        String hero = next.getJSONObject("hero_info").getString("uid");
        call("goUserProfilePage", hero);
        assertEquals(hero, started(ACMomentsList.class).getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        // With an empty uid no screen opens; the app answers callback js_1 with flag:-1 instead.
        call("goUserProfilePage", "");
        assertTrue(sent(), sent().contains("js_1") && sent().contains("flag:-1"));
    }

    @Test
    public void chosenSportsAreSavedAndShownOnTheHomeTab() throws Exception {
        member("13911000124", "Amy", "91");
        // The home screen is built first and its meal container is kept, so the end of the test
        // can see the saved sport appear without rebuilding it; five rows mark that its first load
        // has finished.
        Activity main = Robolectric.buildActivity(ACMain.class).setup().get();
        LinearLayout home = (LinearLayout) main.findViewById(R.id.ll_meal_content);
        Backend.await(() -> home.getChildCount() == 5);
        // slim_index is passed as a string and comes back through the ready params.
        open(ACSmilSportAdd.class, new Intent().putExtra("hero_id", "91").putExtra("slim_index", "1").putExtra("is_newsm", true));
        assertEquals("file:///android_asset/slimsm_sports.html", shadowOf(web).getLastLoadedUrl());
        JSONObject p = params();
        JSONArray runs = (JSONArray) api(p, "/Course/getCourseByType", new JSONObject().put("type", "run"));
        // Entry 1 of the run courses is the treadmill that gets saved.
        JSONObject treadmill = runs.getJSONObject(1);
        assertEquals("跑步机", treadmill.getString("title"));
        // The OK item does not save by itself; it asks the page to run saveSlimSports. The page
        // then calls confirm, which shows a native dialog, posts SaveSports itself, and calls
        // saveFinish, which finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertTrue(sent(), sent().contains("saveSlimSports"));
        call("confirm", "{\"content\":\"保存所选运动：跑步机？\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        api(p, "/SlimSM/SaveSports", new JSONObject().put("slim_index", p.getString("slim_index"))
                .put("course_ids", new JSONArray().put(treadmill.getString("id"))));
        call("saveFinish", "{}");
        assertTrue(activity.isFinishing());
        // Row 1 of the home container is rebuilt asynchronously; it is read only while all five
        // rows exist, to avoid indexing a half-filled container.
        Backend.await(() -> {
            View row = home.getChildCount() == 5 ? home.getChildAt(1).findViewById(R.id.tv_sport_title) : null;
            return row != null && "跑步机".equals(((TextView) row).getText().toString());
        });
        assertEquals("开始", ((TextView) home.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void slimReportSharesWhatThePageSets() throws Exception {
        open(ACSlimReport.class, new Intent().putExtra("run_id", "55"));
        assertEquals("file:///android_asset/slim_report.html", shadowOf(web).getLastLoadedUrl());
        // run_id 55 is handed to the page in the first script.
        assertTrue(sent(), sent().contains("run_id") && sent().contains("55"));
        // Share stays hidden until the page supplies share info through setShareInfo; after that
        // the menu item shows and opens the share popup.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible());
        call("setShareInfo", new JSONObject().put("title", "报告").put("content", "瘦了").put("icon", "")
                .put("url", "http://example.invalid/r").toString());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void luckDrawSharesAndOpensLinkedPages() throws Exception {
        open(ACLuckGift.class, new Intent());
        String url = shadowOf(web).getLastLoadedUrl();
        // Backend.start is also called here to read the server's base URL; the page is its
        // LuckDraw path with output=2&chn= appended to the query.
        assertTrue(url, url.startsWith(Backend.start().baseUrl() + "/Bonus/LuckDraw?output=2&chn="));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        call("goUrlPage", new JSONObject().put("url", "http://example.invalid/p?id=1").put("title", "活动").toString());
        Intent next = started(ACLuckGift.class);
        assertEquals("活动", next.getStringExtra("title"));
        // The same parameters are appended with '&' to a URL that already has a query, and the
        // link opens in a new ACLuckGift titled from the call.
        assertTrue(next.getStringExtra("url").startsWith("http://example.invalid/p?id=1&output=2&chn="));

        call("share", new JSONObject().put("title", "抽奖").put("content", "来抽奖").put("icon", "").put("url", url).toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Static flags make the WeChat share succeed; the finally block resets them because they
        // are shared by every later test in the same process.
        Session.isWeixinInstalled = true;
        ShareAction.setShareSucceeds(true);
        try {
            popup.getContentView().findViewById(R.id.ll_share_wechat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShareAction.setShareSucceeds(false);
            Session.isWeixinInstalled = false;
        }
        // A successful share is reported back to the page through shareCallback.
        assertTrue(sent(), sent().contains("shareCallback"));
    }
}
