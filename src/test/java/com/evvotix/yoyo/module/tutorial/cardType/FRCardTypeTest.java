/*
 * Robolectric tests of the course card lists and what happens when a card is clicked. Each test
 * signs a user up through Backend and launches an activity. It then finds the FRCardType page for
 * a card type, forces its RecyclerView to lay out rows, checks the row views, and reads the Intent
 * that a row click starts. The helpers chain: page finds the fragment, row returns a laid-out item
 * view from it, and text reads a TextView in that view.
 */
package com.evvotix.yoyo.module.tutorial.cardType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.tutorial.cardType.fragment.FRCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FRCardTypeTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Searches the host's top-level fragments and, inside each FRCardList, that list's child
     * fragments one level down. It returns the first FRCardType whose cardType equals type, or
     * null when none matches; type must not be null because equals is called on it.
     */
    private static FRCardType page(FragmentActivity host, String type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FRCardType && type.equals(((FRCardType) f).cardType)) {
                return (FRCardType) f;
            }
            if (f instanceof FRCardList) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof FRCardType && type.equals(((FRCardType) p).cardType)) {
                        return (FRCardType) p;
                    }
                }
            }
        }
        return null;
    }

    private static View row(FRCardType page, int position) {
        RecyclerView rv = page.getRecyclerView();
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out,
        // so findViewHolderForAdapterPosition would return null without these two calls.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // A position outside the laid-out 1080x5000 area has no view holder, so this line would
        // throw NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void toolTabListsCoursesAndMyCourseOpensItsDetail() throws Exception {
        Backend.signUp("13900130201", "Ann");
        // Joining course 1 before the activity starts makes it the single row expected in the
        // myCourse list below.
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", "1")
                .put("is_join", "1"));
        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        main.findViewById(R.id.ac_main_tabs_1).performClick();
        // The null check comes first because the card pages may not be in the fragment tree yet
        // right after the tab click; the sizes expect two courses and the one joined course.
        Backend.await(() -> page(main, "course") != null && page(main, "course").dataList.size() == 2
                && page(main, "myCourse").dataList.size() == 1);
        View first = row(page(main, "course"), 0);
        assertEquals("腹肌撕裂者", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_new).getVisibility());
        assertTrue(Session.getPreferenceStore().get("API_COURSEcoursetrue").contains("全身燃脂"));
        row(page(main, "myCourse"), 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTutorialInfo.class.getName(), detail.getComponent().getClassName());
        // The join extra is 1 because of the partCourse call at the start of the test.
        assertEquals(1, detail.getIntExtra("courseId", 0));
        assertEquals(1, detail.getIntExtra("join", 0));
    }

    @Test
    public void slimHeroCardOpensItsDetailInPlaceOfTheCardScreen() throws Exception {
        Backend.signUp("13900130202", "Bea");
        ACCardType cards = Robolectric.buildActivity(ACCardType.class).setup().get();
        Backend.await(() -> page(cards, "slim_hero").dataList.size() > 0);
        View first = row(page(cards, "slim_hero"), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_slim).getVisibility());
        first.performClick();
        Intent detail = shadowOf(cards).getNextStartedActivity();
        assertEquals(ACTutorialInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals(91, detail.getIntExtra("courseId", 0));
        assertEquals("快速减脂", detail.getStringExtra("title"));
        // The detail screen is started with FLAG_ACTIVITY_NO_HISTORY and the card activity
        // finishes, so the detail replaces the card screen.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(cards.isFinishing());
    }
}
