/*
 * Checks the course picker ACHeroSelect against the Backend test server. It should load seven
 * courses, show the first checked with its details, and move the check and details when another
 * row is clicked. On the OK menu item it should join that course and post one RefreshEvent. A
 * Refreshes subscriber is registered on the default EventBus around each test to count those
 * events. row forces a layout pass before each lookup, and texts gathers the text of every
 * TextView under a view.
 */
package com.evvotix.yoyo.module.selecthero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ACHeroSelectTest {

    /**
     * Registered in setUp and unregistered in tearDown, so the default bus keeps no subscriber
     * from an earlier test.
     */
    private final Refreshes refreshes = new Refreshes();

    @Before
    public void setUp() {
        Backend.start();
        EventBus.getDefault().register(refreshes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(refreshes);
    }

    @Test
    public void chosenCourseIsJoinedOnTheServer() throws Exception {
        Backend.signUp("13915000011", "hero");
        ACHeroSelect activity = Robolectric.buildActivity(ACHeroSelect.class).setup().get();
        // Two seconds of looper time let the course list arrive and fill the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.repos_recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        View detail = activity.findViewById(R.id.hero_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(texts(detail).contains("快速减脂"));
        assertTrue(row(list, 0).isChecked());

        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());
        assertTrue(texts(detail).contains("男士瘦身"));

        // Calling the handler directly with a fake item stands in for tapping the OK action.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        Backend.await(activity::isFinishing);
        // Exactly one RefreshEvent must reach the subscriber for one confirmation.
        assertEquals(1, refreshes.seen.size());
        JSONObject course = Backend.post("/Course/getCourseInfo", new JSONObject().put("token", Session.getToken())
                .put("course_id", "98")).getJSONObject("data");
        assertEquals(1, course.getInt("join"));
    }

    /**
     * Measuring and laying the list out at a fixed 1080 × 1920 makes the RecyclerView bind its
     * visible rows, so findViewHolderForAdapterPosition finds a holder. Doing it on each call
     * picks up rebinding after a click. The radio button is taken to be the item view's first
     * child.
     */
    private static RadioButton row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (RadioButton) ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    /**
     * Depth-first walk: a TextView, RadioButton included, adds its own text and stops there, and a
     * ViewGroup adds its children's texts in child order. Any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Stands where the home tab listens for the refresh. */
    public static class Refreshes {
        /**
         * Filled by onEvent while registered.
         */
        final List<RefreshEvent> seen = new ArrayList<>();

        /**
         * This EventBus finds subscriber methods by the name onEvent and their parameter type, so
         * this receives every RefreshEvent posted while the object is registered.
         */
        public void onEvent(RefreshEvent event) {
            seen.add(event);
        }
    }
}
