/*
 * Tests the diet diary screen against the test backend: paging back one day at a time, reaching
 * the end of the history, returning to today, adding to a meal, and editing or deleting a logged
 * food through the long-press menu. Each test signs up, logs one 72 kcal egg on a chosen day
 * through the meal API, then calls open, which fills controller, activity and list. The helpers
 * text, foods, choose and budget read those fields and tearDown uses controller, so every test
 * must call open. Most checks poll with Backend.await because days and totals load in the
 * background.
 */
package com.evvotix.yoyo.module.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The single-activity diary (reached by intent only): browse days, edit and delete a logged food. */
@RunWith(RobolectricTestRunner.class)
public class ACDietDetailTest {

    private static final long DAY = 86400000L;
    private ActivityController<ACDietDetail> controller;
    private ACDietDetail activity;
    private ListView list;

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        // Takes the activity through the rest of its lifecycle after each test.
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(ACDietDetail.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.swipew_listview);
    }

    private static String date(String pattern, long ms) {
        // Formats in the default time zone, so the strings follow the same local dates the screen
        // shows.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static void saveEgg(long day) throws Exception {
        // Logs one egg (id 6, count 1, unit 个, 72 kcal) to breakfast on the yyyy-MM-dd date of the
        // given day.
        Backend.post("/Meal/saveMeal", new JSONObject().put("token", Session.getToken()).put("date", date("yyyy-MM-dd", day))
                .put("meal", "breakfast").put("action", "add").put("id", "6").put("name", "鸡蛋").put("cnt", "1")
                .put("food_measure", "个").put("food_cal", 72));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The food rows as "name amount kcal", one a line. */
    private String foods() {
        StringBuilder out = new StringBuilder();
        // Each row is inflated fresh with a null convertView; rows without a food-name view are
        // skipped, so a day with no food gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tv_eat_name) != null) {
                out.append(((TextView) row.findViewById(R.id.tv_eat_name)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.tv_eat_cnt)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.tv_total_cal)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /** Long-presses a row and picks an entry of the menu (0 删除, 1 修改). */
    private void choose(int row, int choice) {
        // The listener is called directly with a null view; row is an adapter position that counts
        // every row, not only food rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int budget() {
        // Strips the "预算 " prefix from the budget label; for example, "预算 1800" gives 1800.
        return Integer.parseInt(text(R.id.tv_budget_cal).substring("预算 ".length()));
    }

    @Test
    public void showsTodayAndBrowsesToOlderDays() throws Exception {
        Backend.signUp("13905100201", "Dan");
        long now = System.currentTimeMillis();
        saveEgg(now - 8 * DAY);
        open();
        // the left calories count up to their value on a background task
        Backend.await(() -> text(R.id.tv_date).equals(date("yyyy年MM月dd日", now)) && list.getAdapter().getCount() == 4
                && text(R.id.tv_left_cal).equals(String.valueOf(budget())));
        // With nothing eaten on the day, the consumed-calories block stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_consume_cal).getVisibility());

        // Each tap is awaited before the next, so the screen steps back exactly one day at a time
        // until it reaches the egg's day.
        for (int i = 1; i <= 8; i++) {
            String older = date("yyyy年MM月dd日", now - i * DAY);
            activity.findViewById(R.id.ll_left).performClick();
            Backend.await(() -> text(R.id.tv_date).equals(older));
        }
        assertEquals("鸡蛋 1个 72大卡\n", foods());
        // On that day the left calories drop by the egg's 72.
        Backend.await(() -> text(R.id.tv_left_cal).equals(String.valueOf(budget() - 72)));
        // One more step back past the oldest day shows the "到头了" (end reached) toast.
        activity.findViewById(R.id.ll_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("到头了", ShadowToast.getTextOfLatestToast());

        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.ll_menu_view);
        TextView today = (TextView) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("回今天", today.getText().toString());
        assertEquals(View.VISIBLE, today.getVisibility());
        // The "回今天" (back to today) button must be shorter than the screen.
        assertTrue(today.getLayoutParams().height < activity.getResources().getDisplayMetrics().heightPixels);
        today.performClick();
        assertEquals(date("yyyy年MM月dd日", now), text(R.id.tv_date));
        assertEquals(View.GONE, today.getVisibility());

        // Row 1 of today's list carries an add button; its intent names lunch together with
        // today's date.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_add_diet).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACDietFoodAdd.class.getName(), add.getComponent().getClassName());
        assertEquals("lunch " + date("yyyy-MM-dd", now), add.getStringExtra("meal") + " " + add.getStringExtra("date"));
    }

    @Test
    public void afterTheOldestDayTheNextStepShowsTheDayAfterIt() throws Exception {
        Backend.signUp("13905100204", "Gus");
        long now = System.currentTimeMillis();
        saveEgg(now - 6 * DAY); // seven days: the history's one page comes back full
        open();
        Backend.await(() -> activity.findViewById(R.id.ll_left).getVisibility() == View.VISIBLE); // the days are in
        for (int i = 1; i <= 6; i++) {
            String older = date("yyyy年MM月dd日", now - i * DAY);
            activity.findViewById(R.id.ll_left).performClick();
            Backend.await(() -> text(R.id.tv_date).equals(older));
        }
        activity.findViewById(R.id.ll_left).performClick(); // loads an empty page
        Backend.await(() -> "到头了".equals(ShadowToast.getTextOfLatestToast()));
        // Once the end is reached, the left arrow is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_left).getVisibility());
        // Clearing the toasts means the swipe's own "到头了" toast can be told apart from the earlier
        // one.
        ShadowToast.reset();
        View pad = activity.findViewById(R.id.iv_gesturedetector); // swipe right to left: the older day
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("到头了", ShadowToast.getTextOfLatestToast());
        // The oldest day shown is six days back, so stepping right shows the day five days back.
        activity.findViewById(R.id.ll_right).performClick();
        assertEquals(date("yyyy年MM月dd日", now - 5 * DAY), text(R.id.tv_date));
    }

    @Test
    public void editChangesTheAmountOfALoggedFood() throws Exception {
        Backend.signUp("13905100202", "Eve");
        saveEgg(System.currentTimeMillis());
        open();
        Backend.await(() -> foods().equals("鸡蛋 1个 72大卡\n"));
        // Chooses 修改 (edit) on the egg's row.
        choose(1, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1.0个", ((TextView) dialog.findViewById(R.id.number_main)).getText() + ""
                + ((TextView) dialog.findViewById(R.id.unit_main)).getText());
        View wheel = dialog.findViewById(R.id.wheelView);
        // One wheel item is 16 dp, truncated to whole pixels; moving one item raises 1.0 to 1.5,
        // so the total becomes 1.5 × 72 = 108 kcal.
        float item = (int) (16 * wheel.getResources().getDisplayMetrics().density);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200 - item, 10, 0));
        dialog.findViewById(R.id.ok_action).performClick();
        Backend.await(() -> foods().equals("鸡蛋 1.5个 108大卡\n"));
        Backend.await(() -> text(R.id.tv_left_cal).equals(String.valueOf(budget() - 108)));
    }

    @Test
    public void deleteRemovesALoggedFood() throws Exception {
        Backend.signUp("13905100203", "Fay");
        saveEgg(System.currentTimeMillis());
        open();
        Backend.await(() -> foods().equals("鸡蛋 1个 72大卡\n"));
        // Chooses 删除 (delete) on the egg's row.
        choose(1, 0);
        Backend.await(() -> foods().isEmpty());
        Backend.await(() -> text(R.id.tv_left_cal).equals(String.valueOf(budget())));
        // Asking the server for today's meals confirms the breakfast entry is gone there as well,
        // not only on screen.
        JSONObject day = Backend.post("/Meal/todayMeal", new JSONObject().put("token", Session.getToken())).getJSONObject("data");
        assertEquals(0, day.getJSONArray("breakfast").length());
    }
}
