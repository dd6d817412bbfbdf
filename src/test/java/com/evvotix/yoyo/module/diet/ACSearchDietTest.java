/*
 * Walks the food search flow end to end under Robolectric and the test backend: from the diet
 * pager's lunch row, through the food-add and search screens, into the amount dialog and back to
 * the pager. Activities are opened from the intents the app itself starts, via next(), and every
 * controller is torn down after the test. The pager's today page sits at position 29, and rows()
 * flattens its list into one line per row, so whole meal layouts compare as strings. The history
 * tests need no sign-up and check that searched words persist across new search screens, newest
 * first, five at most.
 */
package com.evvotix.yoyo.module.diet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.diet.pagestyle.FRDiet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACSearchDietTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component; the controller is recorded so tearDown can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        opened.add(c);
        return c.get();
    }

    /** The activity the app last asked to start, opened. */
    private <T extends Activity> T next(Class<T> type) {
        // Reads the application-level queue of started activities, since the launch may come from
        // any activity or fragment; each call consumes one entry.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void click(View view) {
        view.performClick();
        // Idling lets work the click posted to the main looper finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View childWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (((TextView) parent.getChildAt(i)).getText().toString().equals(text)) {
                return parent.getChildAt(i);
            }
        }
        // Fails the test with the missing text as its message rather than returning null.
        throw new AssertionError(text);
    }

    /** Drags the amount wheel one item forward, as a finger would. */
    private static void dragOneItem(View wheel) {
        // Height of one item in pixels: 16 dp scaled by density and cut to an int, so the move
        // ends exactly one item from the down point.
        float item = (int) (16 * wheel.getResources().getDisplayMetrics().density);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200 - item, 10, 0));
    }

    private static ListView todayList(ViewPager pager) {
        // instantiateItem returns the fragment already held for position 29, today's page, so its
        // list is read without scrolling the pager.
        return (ListView) ((FRDiet) pager.getAdapter().instantiateItem(pager, 29)).getView().findViewById(R.id.listview);
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Title rows, which carry R.id.title, print just the meal name. Food rows print name,
            // amount and calories, e.g. 米饭 1.5碗 261大卡.
            out.append(row.findViewById(R.id.title) != null ? text(row, R.id.title)
                    : text(row, R.id.tv_eat_name) + " " + text(row, R.id.tv_eat_cnt) + " " + text(row, R.id.tv_total_cal)).append('\n');
        }
        return out.toString();
    }

    private static int left(ViewPager pager) {
        // Today's remaining calories, parsed as an int so the test can subtract what was added.
        return Integer.parseInt(text(((FRDiet) pager.getAdapter().instantiateItem(pager, 29)).getView(), R.id.tv_left_cal));
    }

    @Test
    public void searchAddsOneAndAHalfBowlsToLunchAndDeleteRemovesThem() throws Exception {
        Backend.signUp("13905100101", "Cat");
        ViewPager pager = (ViewPager) open(ACDietWithPager.class, new Intent()).findViewById(R.id.viewPage);
        // A fresh user's day has only the four meal title rows; waiting for them also waits for
        // the first load from the backend.
        Backend.await(() -> rows(todayList(pager)).equals("早餐\n午餐\n晚餐\n加餐\n"));
        int before = left(pager);

        ListView list = todayList(pager);
        // Row 1 is the 午餐 title row, so its add button opens the add screen for lunch.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_add_diet));
        ACDietFoodAdd add = next(ACDietFoodAdd.class);
        assertEquals("添加午餐", text(add.getWindow().getDecorView(), R.id.title));
        click(add.findViewById(R.id.ll_search));
        ACSearchDiet search = next(ACSearchDiet.class);
        EditText box = (EditText) search.findViewById(R.id.ed_search);
        box.setText("米饭");
        // The editor action runs the search, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.listview);
        Backend.await(() -> results.getAdapter().getCount() == 1);
        View food = results.getAdapter().getView(0, null, results);
        // The result row shows the food's default figure, 116 per 100 克.
        assertEquals("米饭 116大卡/100克", text(food, R.id.tv_foodname) + " " + text(food, R.id.tv_food_cal));

        results.performItemClick(food, 0, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("100 克", text(dialog, R.id.number_main) + " " + text(dialog, R.id.unit_main));
        // Picking 碗 sets the amount to 1.0 at 174. One wheel step gives 1.5, and 1.5 × 174 = 261.
        click(childWithText((ViewGroup) dialog.findViewById(R.id.unit_parent), "碗"));
        assertEquals("1.0 174", text(dialog, R.id.number_main) + " " + text(dialog, R.id.number_second));
        dragOneItem(dialog.findViewById(R.id.wheelView));
        assertEquals("1.5 261", text(dialog, R.id.number_main) + " " + text(dialog, R.id.number_second));
        click(dialog.findViewById(R.id.ok_action));
        Backend.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("1", text(add.getWindow().getDecorView(), R.id.tv_add_series_count));
        // The rice row now sits under 午餐 at position 2, and today's remaining calories drop by
        // exactly 261.
        Backend.await(() -> rows(todayList(pager)).equals("早餐\n午餐\n米饭 1.5碗 261大卡\n晚餐\n加餐\n"));
        assertEquals(before - 261, left(pager));

        list = todayList(pager);
        // Tapping the food row opens a choice dialog whose first entry, 删除, removes it. The list
        // and remaining calories then return to their values before the add.
        click(list.getAdapter().getView(2, null, list).findViewById(R.id.ll_diet_view));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除", choices.getAdapter().getItem(0).toString());
        choices.performItemClick(null, 0, 0);
        Backend.await(() -> rows(todayList(pager)).equals("早餐\n午餐\n晚餐\n加餐\n"));
        assertEquals(before, left(pager));
    }

    @Test
    public void searchHistoryIsKeptAndANoMatchShowsTheScreensMessage() throws Exception {
        // No sign-up is done; history and search are checked for a visitor.
        ACSearchDiet search = open(ACSearchDiet.class, new Intent());
        // With no history yet, the no-history view is visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_search_cache).getVisibility());
        EditText box = (EditText) search.findViewById(R.id.ed_search);
        box.setText("米饭");
        // Clicking tv_cancle with text in the box also runs the search, giving one result.
        click(search.findViewById(R.id.tv_cancle));
        ListView results = (ListView) search.findViewById(R.id.listview);
        Backend.await(() -> results.getAdapter().getCount() == 1);
        box.setText("石头");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word with no match shows the list_emptys view, whose first child carries the message,
        // and leaves the adapter empty.
        Backend.await(() -> search.findViewById(R.id.list_emptys).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals("没有找到相关食物", ((TextView) ((ViewGroup) search.findViewById(R.id.list_emptys)).getChildAt(0)).getText().toString());

        // A new search screen reads the stored history: the newest word is at position 1 and the
        // older one at 2; position 0 is not a word.
        ACSearchDiet again = open(ACSearchDiet.class, new Intent());
        ListView history = (ListView) again.findViewById(R.id.listview);
        assertEquals("石头", history.getAdapter().getItem(1).toString());
        assertEquals("米饭", history.getAdapter().getItem(2).toString());
        // Tapping a history word runs that search, so the same list then holds its one result row.
        history.performItemClick(null, 2, 0);
        Backend.await(() -> history.getAdapter().getCount() == 1);
        assertEquals("米饭", text(history.getAdapter().getView(0, null, history), R.id.tv_foodname));
    }

    @Test
    public void historyKeepsTheFiveNewestWholeWords() throws Exception {
        ACSearchDiet search = open(ACSearchDiet.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.ed_search);
        // A word that contains 米饭 and then 米饭 twice: the repeat is stored once and the longer word
        // is kept apart, leaving 米饭 at 1 and 炒米饭 at 2.
        for (String word : new String[] {"炒米饭", "米饭", "米饭"}) {
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        ListView history = (ListView) open(ACSearchDiet.class, new Intent()).findViewById(R.id.listview);
        assertEquals("炒米饭", history.getAdapter().getItem(2).toString());
        // These are searched from the first screen's box, yet later screens see them. Four more
        // words make six, only five are kept, so 炒米饭 drops out and 米饭 ends at position 5, with six
        // items counting position 0.
        for (String word : new String[] {"a", "b", "c", "d"}) {
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        history = (ListView) open(ACSearchDiet.class, new Intent()).findViewById(R.id.listview);
        assertEquals(6, history.getAdapter().getCount());
        assertEquals("米饭", history.getAdapter().getItem(5).toString());
    }
}
