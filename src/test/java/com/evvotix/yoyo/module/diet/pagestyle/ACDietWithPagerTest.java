/*
 * Checks the day-by-day diet pager against the test backend. Its 30 pages end with today at
 * position 29, and each page lists four meal titles with food rows under them and a
 * remaining-calorie figure. Meals are written straight to the backend with saveMeal; then the
 * activity is opened, or told to reload through a DietChangeEvent on the default EventBus. open()
 * stores the controller and pager in fields that tearDown and page() rely on, so every test must
 * call it.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ACDietWithPagerTest {

    private ActivityController<ACDietWithPager> controller;
    private ViewPager pager;

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ACDietWithPager open() {
        controller = Robolectric.buildActivity(ACDietWithPager.class).setup();
        pager = (ViewPager) controller.get().findViewById(R.id.viewPage);
        return controller.get();
    }

    private View page(int position) {
        // Returns the fragment the adapter already holds for that position, so its view is read
        // without scrolling.
        return ((FRDiet) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The names and calories of the page's rows, one "name kcal" a line (title rows give their meal). */
    private String rows(int position) {
        ListView list = (ListView) page(position).findViewById(R.id.listview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(row.findViewById(R.id.title) != null ? text(row, R.id.title)
                    : text(row, R.id.tv_eat_name) + " " + text(row, R.id.tv_total_cal)).append('\n');
        }
        return out.toString();
    }

    /**
     * Writes one food, count 1 and measure 个, into the given day and meal under the signed-in
     * user's token.
     */
    private static void saveMeal(String date, String meal, String id, String name, int cal) throws Exception {
        Backend.post("/Meal/saveMeal", new JSONObject().put("token", Session.getToken()).put("date", date)
                .put("meal", meal).put("action", "add").put("id", id).put("name", name).put("cnt", "1")
                .put("food_measure", "个").put("food_cal", cal));
    }

    @Test
    public void pagerShowsTodayAndBrowsesBackADay() throws Exception {
        Backend.signUp("13905100001", "Ann");
        // Yesterday is now minus 86400000 ms, one day.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        saveMeal(yesterday, "dinner", "2", "馒头", 223);
        ACDietWithPager activity = open();
        // hasDiet is awaited for both days so both pages are loaded before their rows are read.
        Backend.await(() -> activity.hasDiet(DietDateUtils.buildDates(true, 30)[29]) && activity.hasDiet(yesterday));
        assertEquals("今天", text(activity.getWindow().getDecorView(), R.id.title_bar_center_tv));
        assertTrue(text(page(29), R.id.tv_budget_cal).startsWith("预算 "));
        assertEquals("早餐\n午餐\n晚餐\n加餐\n", rows(29));
        // Yesterday's 馒头 appears on page 28 under 晚餐, the dinner meal it was saved to.
        assertEquals("早餐\n午餐\n晚餐\n馒头 223大卡\n加餐\n", rows(28));

        pager.setCurrentItem(28, false);
        // Away from today, the title shows that page's date from buildDates(false, 30) and a 回今天
        // button appears; tapping it returns to page 29 and hides the button.
        assertEquals(DietDateUtils.buildDates(false, 30)[28], text(activity.getWindow().getDecorView(), R.id.title_bar_center_tv));
        View back = activity.findViewById(R.id.title_bar_right_tv);
        assertEquals("回今天", ((TextView) back).getText().toString());
        back.performClick();
        assertEquals(29, pager.getCurrentItem());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void dietChangeEventReloadsTheShownDay() throws Exception {
        Backend.signUp("13905100002", "Ben");
        open();
        Backend.await(() -> rows(29).equals("早餐\n午餐\n晚餐\n加餐\n"));
        int left = Integer.parseInt(text(page(29), R.id.tv_left_cal));
        saveMeal(DietDateUtils.buildDates(true, 30)[29], "snack", "16", "苹果", 108);
        // The event carries an empty string. Posting it makes the pager reload the shown day, and
        // the new snack lowers remaining calories by its 108.
        EventBus.getDefault().post(new DietChangeEvent(""));
        Backend.await(() -> rows(29).contains("苹果 108大卡"));
        assertEquals(left - 108, Integer.parseInt(text(page(29), R.id.tv_left_cal)));
    }
}
