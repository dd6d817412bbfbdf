/*
 * Exercises the home tab of the main activity against the in-process backend: a member's plan for
 * today, meal votes, the plan sport, cards and banner, the ended-plan report, and refreshes from
 * outside. Most tests start from member(), while vote() and other backend calls change server
 * state before the screen is opened or reloaded. next() drains the activities the main screen
 * starts, and click() idles the looper so repeated clicks register. One test edits the server's
 * private user map by reflection to age a plan past its end.
 */
package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACSplash;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;
import com.evvotix.yoyo.module.flashfit.newslim.ACSlimDetail;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.YoyoServer;

/** The home tab (FRSlimHero inside ACMain) against the backend replacement: FF-1..9. */
@RunWith(RobolectricTestRunner.class)
public class FRSlimHeroTest {

    private Activity main;
    /**
     * The running test server, kept so one test can edit its private state.
     */
    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /** Signs up, joins the "快速减脂" plan (hero 91, 7 days) and opens the home tab. */
    private void member(String mobile) throws Exception {
        Backend.signUp(mobile, "Amy");
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "91")
                .put("is_join", "1"));
        open();
    }

    private void open() {
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        // Five children in the meal content means today's cards have been loaded and drawn; a
        // visitor's screen reaches the same count.
        Backend.await(() -> content().getChildCount() == 5);
    }

    private LinearLayout content() {
        return (LinearLayout) main.findViewById(R.id.ll_meal_content);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View meal(String tag, int id) {
        // Each meal card in the content is tagged with its meal name, such as breakfast or lunch.
        return content().findViewWithTag(tag).findViewById(id);
    }

    /** Clicks and lets the main looper run (ButterKnife ignores a second click until then). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next started activity of that class (others, e.g. the daily banner, are skipped). */
    private Intent next(Class<?> type) {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                // Intents of other classes are read and discarded, so a later next() cannot see
                // them.
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void vote(String meal, String score) throws Exception {
        // Always scores day 1 of the plan (slim_index 1). As the tests trace, perfect is worth 10
        // and more is worth 5.
        Backend.post("/SlimSM/MealScore", new JSONObject().put("token", Session.getToken()).put("slim_index", 1)
                .put("slim_meal", meal).put("meal_score", score));
    }

    /** Clicks an item of the plan popup menu by its title. */
    private void menu(String title) {
        click(main.findViewById(R.id.iv_show_menu));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container with the list as its first
        // child.
        ListView list = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // A title absent from the adapter fails the test instead of clicking nothing.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void todaysPlanForAMemberANewcomerAndAVisitor() throws Exception {
        member("13911000001");
        // Day 1 of the 7-day plan, with score 0 before any vote.
        assertEquals("1/7天", text(R.id.tv_current_day));
        assertEquals("快速减脂", text(R.id.title));
        assertEquals("Amy", text(R.id.tvMyNickName));
        assertEquals("0", text(R.id.tv_slim_score));
        assertEquals("早餐", ((TextView) meal("breakfast", R.id.tv_slim_meal_tips)).getText().toString());

        // A second user who joined no plan is sent to hero selection and gets no meal cards.
        Backend.signUp("13911000011", "Ann");
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        next(ACHeroSelect.class);
        assertEquals(0, content().getChildCount());

        // Logged out, the cards still show but votes are refused: the radio stays unchecked and
        // the login screen opens.
        CommonUtils.logoutQuietly();
        open();
        assertEquals("未登录", text(R.id.tvMyNickName));
        assertEquals("-", text(R.id.tv_slim_score));
        ((RadioButton) meal("lunch", R.id.rb_meal_perfect)).performClick();
        assertFalse(((RadioButton) meal("lunch", R.id.rb_meal_perfect)).isChecked());
        next(ACLogin.class);
    }

    @Test
    public void votePerfectOnLunchIsStoredAndShown() throws Exception {
        member("13911000002");
        ((RadioButton) meal("lunch", R.id.rb_meal_perfect)).performClick();
        // A perfect lunch scores 10 once the backend answers, and shows a 获得钻石 popup.
        Backend.await(() -> "10".equals(text(R.id.tv_slim_score)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("获得钻石", ((TextView) popup.getContentView().findViewById(R.id.message)).getText().toString());

        // Reopening reads the vote back from the backend: lunch is checked, dinner is not.
        open();
        assertEquals("10", text(R.id.tv_slim_score));
        assertTrue(((RadioButton) meal("lunch", R.id.rb_meal_perfect)).isChecked());
        assertFalse(((RadioButton) meal("dinner", R.id.rb_meal_perfect)).isChecked());
    }

    @Test
    public void planSportStartsTheCourse() throws Exception {
        member("13911000003");
        // Child 1 of the content is the sport card; it starts course 1 flagged as part of the
        // plan.
        content().getChildAt(1).findViewById(R.id.sys_sports_clickview).performClick();
        Intent course = next(ACTutorialInfo.class);
        assertEquals(1, course.getIntExtra("courseId", 0));
        assertTrue(course.getBooleanExtra("is_slim_sm", false));
        String tips = ((TextView) content().getChildAt(1).findViewById(R.id.tv_slim_sports_tips)).getText().toString();
        // The regex keeps only N from a tip ending in 还需运动:N分钟, which must lie between 1 and a
        // full day of minutes.
        int minutes = Integer.parseInt(tips.replaceAll(".*还需运动:(\\d+)分钟", "$1"));
        assertTrue(tips, minutes > 0 && minutes <= 24 * 60); // what is left of today

        content().getChildAt(1).findViewById(R.id.iv_chose_sports).performClick();
        // The swap-sport icon passes the plan's hero 91 and day index 1 as string extras.
        Intent choose = next(ACSmilSportAdd.class);
        assertEquals("91", choose.getStringExtra("hero_id"));
        assertEquals("1", choose.getStringExtra("slim_index"));
    }

    @Test
    public void cardsOpenDetailAuthorAndVideo() throws Exception {
        member("13911000004");
        // The lunch card's top area opens the detail with comment 91012. Its icon opens the posts
        // of the plan's hero, whose uid must match the one TodaySMInfo reports.
        meal("lunch", R.id.ll_top_click).performClick();
        assertEquals("91012", next(ACSlimDetail.class).getStringExtra("comment_id"));
        meal("lunch", R.id.iv_newslim_icon).performClick();
        String hero = next(ACMomentsList.class).getStringExtra(LeanChatKeys.MEMBER_USERID_KEY);
        assertEquals(Backend.post("/SlimSM/TodaySMInfo", new JSONObject().put("token", Session.getToken()))
                .getJSONObject("data").getJSONObject("hero_info").getString("uid"), hero);
        content().getChildAt(0).findViewById(R.id.fm_slim_video_view).performClick();
        String video = next(ACFeedVideoPlay.class).getStringExtra("video_url");
        // Child 0 is the video card; the URL it passes must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(video).openConnection()).getResponseCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void endedPlanReportIsTheUsersOwnRunAndNeedsOne() throws Exception {
        String uid = Backend.signUp("13911000009", "Amy");
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "91")
                .put("is_join", "1"));
        vote("lunch", "perfect");
        // users is the server's private map from uid to user JSON. Its slim.start is moved back
        // eight days, past the seven-day plan, while holding the server's lock.
        Field users = YoyoServer.class.getDeclaredField("users");
        users.setAccessible(true);
        synchronized (server) {
            JSONObject slim = ((Map<String, JSONObject>) users.get(server)).get(uid).getJSONObject("slim");
            slim.put("start", slim.getLong("start") - 8 * 86400000L);
        }
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        // An ended plan shows a single card with a bt_rest button.
        Backend.await(() -> content().getChildCount() == 1 && content().findViewById(R.id.bt_rest) != null);
        // With a diamond vote but no recorded run, the button offers a restart.
        assertEquals("重新开始", ((TextView) content().findViewById(R.id.bt_rest)).getText().toString()); // diamonds, no run

        long now = System.currentTimeMillis() / 1000;
        // A 1200 s, 3000 m run recorded now; the backend returns its id as data.
        String run = Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", Session.getToken())
                .put("startTime", now).put("endTime", now + 1200).put("metre", "3000").put("second", 1200).put("cal", "210")
                .put("mapType", "1")).getString("data");
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        Backend.await(() -> content().getChildCount() == 1 && content().findViewById(R.id.bt_rest) != null);
        // Once a run exists, the button opens the report with that run's id, and the backend lists
        // the run under this user.
        assertEquals("查看闪瘦报告", ((TextView) content().findViewById(R.id.bt_rest)).getText().toString());
        content().findViewById(R.id.bt_rest).performClick();
        assertEquals(run, next(ACSlimReport.class).getStringExtra("run_id"));
        JSONObject figures = Backend.post("/runInfo/getRunInfo", new JSONObject().put("token", Session.getToken()).put("id", run))
                .getJSONObject("data");
        assertEquals(uid, figures.getString("uid"));
        assertEquals("3000", figures.getString("metre"));
    }

    @Test
    public void restartClearsTheVotes() throws Exception {
        Backend.signUp("13911000005", "Amy");
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "91")
                .put("is_join", "1"));
        // A more vote on breakfast gives 5 before the restart.
        vote("breakfast", "more");
        open();
        assertEquals("5", text(R.id.tv_slim_score));
        menu("重新开始");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the restart dialog clears the votes: the score is back to 0, breakfast is
        // unchecked, and all five cards show again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> content().getChildCount() == 5 && "0".equals(text(R.id.tv_slim_score)));
        assertFalse(((RadioButton) meal("breakfast", R.id.rb_meal_more)).isChecked());
    }

    @Test
    public void headerShortcutsAndPlanMenu() throws Exception {
        member("13911000006");
        // The score header opens today's ranking for hero 91; the feed and weight shortcuts
        // follow, then two plan menu items.
        click(main.findViewById(R.id.ll_start_score));
        Intent rank = next(ACFlashFitTopList.class);
        assertEquals("TodayRank", rank.getStringExtra("route"));
        assertEquals("91", rank.getStringExtra("hero_id"));
        click(main.findViewById(R.id.ll_start_feed));
        assertEquals("91", next(ACFeedList.class).getStringExtra("hero_id"));
        click(main.findViewById(R.id.ll_start_weight));
        next(ACRecordFat.class);
        menu("饮食记录");
        next(ACDietWithPager.class);
        menu("明日计划");
        next(com.evvotix.yoyo.module.flashfit.newslim.ACTomorrowPlan.class);
    }

    @Test
    public void operationsBannerOpensTheLuckDraw() throws Exception {
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        // Without sign-up, the main screen shows the gift icon and starts the banner once by
        // itself; tapping the gift starts it again.
        Backend.await(() -> main.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE);
        next(ACBanner.class);
        click(main.findViewById(R.id.iv_gift));
        next(ACBanner.class);

        Activity banner = Robolectric.buildActivity(ACBanner.class).setup().get();
        LinearLayout list = (LinearLayout) banner.findViewById(R.id.ll_banner);
        // The banner holds one image, clicked only after it has a drawable and a height.
        assertEquals(1, list.getChildCount());
        ImageView image = (ImageView) list.getChildAt(0);
        Backend.await(() -> image.getDrawable() != null && image.getHeight() > 0);
        image.performClick();
        Intent gift = shadowOf(banner).getNextStartedActivity();
        assertEquals(ACLuckGift.class.getName(), gift.getComponent().getClassName());
        // The tap opens the luck draw under the backend's /Bonus/LuckDraw path and closes the
        // banner.
        assertTrue(gift.getStringExtra("url").startsWith(Backend.start().baseUrl() + "/Bonus/LuckDraw?"));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void afterANormalStartTheGiftReopensTheBanner() throws Exception {
        // The splash runs first so the API config is loaded into the session. The main screen then
        // starts the banner and shows the gift.
        Robolectric.buildActivity(ACSplash.class).setup();
        Backend.await(() -> !Session.getApiConfig().isEmpty());
        main = Robolectric.buildActivity(ACMain.class).setup().get();
        next(ACBanner.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_gift).getVisibility());
        click(main.findViewById(R.id.iv_gift));
        next(ACBanner.class);
    }

    @Test
    public void refreshAndLoginFromOutside() throws Exception {
        open();
        assertEquals("未登录", text(R.id.tvMyNickName));
        Backend.signUp("13911000008", "Amy");
        // Plan 98 is the one the home tab titles 男士瘦身.
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "98")
                .put("is_join", "1"));
        // The LOGINED local broadcast makes the open tab reload as the new user.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED"));
        Backend.await(() -> "男士瘦身".equals(text(R.id.title)) && "Amy".equals(text(R.id.tvMyNickName)));

        vote("dinner", "perfect");
        // RefreshEvent(true) makes the tab reload, picking up a vote made outside the screen.
        EventBus.getDefault().post(new RefreshEvent(true));
        Backend.await(() -> "10".equals(text(R.id.tv_slim_score)));

        CommonUtils.logoutQuietly();
        // After a quiet logout, the LOGOUT broadcast returns the tab to the visitor view.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        Backend.await(() -> "未登录".equals(text(R.id.tvMyNickName)) && "-".equals(text(R.id.tv_slim_score)));
    }
}
