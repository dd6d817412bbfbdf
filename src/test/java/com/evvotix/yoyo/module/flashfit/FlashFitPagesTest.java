package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.flashfit.newslim.ACTomorrowPlan;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.umeng.socialize.ShareAction;

import de.greenrobot.event.EventBus;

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
    private BridgeWebView web;

    @Before
    public void setUp() {
        Backend.start();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        activity = c.setup().get();
        web = (BridgeWebView) activity.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return c.get();
    }

    /** What the app last sent to the page. */
    private String sent() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The page calls an app handler (callbackId js_1). */
    private void call(String handler, String data) throws Exception {
        web.postMessage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_1").toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> type) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void rankingOpensAUsersMomentsAndTheRules() throws Exception {
        open(ACFlashFitTopList.class, new Intent().putExtra("hero_id", "91").putExtra("route", "TodayRank"));
        assertEquals("file:///android_asset/ranking_list.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("今日钻石排行榜", activity.getTitle().toString());
        assertTrue(sent(), sent().contains("yoyoNativeReady") && sent().contains("TodayRank"));
        call("goUserProfilePage", "42");
        assertEquals("42", started(ACMomentsList.class).getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("file:///android_asset/score_desc.html", started(ACScoreAbout.class).getStringExtra("web_url"));
    }

    @Test
    public void myDiamondsPageGetsTheToken() throws Exception {
        Backend.signUp("13911000101", "Amy");
        open(ACScoreAbout.class, new Intent());
        assertEquals("file:///android_asset/my_score.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("我的钻石", activity.getTitle().toString());
        assertTrue(sent(), sent().contains(Session.getToken()));
    }

    @Test
    public void tomorrowPlanOpensAProfileOrAnswersFlag() throws Exception {
        open(ACTomorrowPlan.class, new Intent());
        assertEquals("file:///android_asset/tomorrow_plan.html", shadowOf(web).getLastLoadedUrl());
        call("goUserProfilePage", "7");
        assertEquals("7", started(ACMomentsList.class).getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        call("goUserProfilePage", "");
        assertTrue(sent(), sent().contains("js_1") && sent().contains("flag:-1"));
    }

    public static class Refreshes {
        int count;

        public void onEvent(RefreshEvent event) {
            count += event.refresh ? 1 : 0;
        }
    }

    @Test
    public void otherSportsSaveRefreshesTheHomeTab() throws Exception {
        open(ACSmilSportAdd.class, new Intent().putExtra("hero_id", "91").putExtra("slim_index", "2").putExtra("is_newsm", true));
        assertEquals("file:///android_asset/slimsm_sports.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(sent(), sent().contains("\\\"slim_index\\\":\\\"2\\\""));
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertTrue(sent(), sent().contains("saveSlimSports"));
        call("confirm", "{\"content\":\"保存？\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            call("saveFinish", "{}");
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
        assertEquals(1, refreshes.count);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slimReportSharesWhatThePageSets() throws Exception {
        open(ACSlimReport.class, new Intent().putExtra("run_id", "55"));
        assertEquals("file:///android_asset/slim_report.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(sent(), sent().contains("run_id") && sent().contains("55"));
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
        assertTrue(url, url.startsWith(Backend.start().baseUrl() + "/Bonus/LuckDraw?output=2&chn="));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        call("goUrlPage", new JSONObject().put("url", "http://example.invalid/p?id=1").put("title", "活动").toString());
        Intent next = started(ACLuckGift.class);
        assertEquals("活动", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url").startsWith("http://example.invalid/p?id=1&output=2&chn="));

        call("share", new JSONObject().put("title", "抽奖").put("content", "来抽奖").put("icon", "").put("url", url).toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Session.isWeixinInstalled = true;
        ShareAction.setShareSucceeds(true);
        try {
            popup.getContentView().findViewById(R.id.ll_share_wechat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShareAction.setShareSucceeds(false);
            Session.isWeixinInstalled = false;
        }
        assertTrue(sent(), sent().contains("shareCallback"));
    }
}
