/*
 * Exercises the circuit map: two users post indoor world runs in city 1, the map opens, and one
 * avatar per circuit city must appear. Tapping the first avatar opens a ranking dialog; the test
 * checks its two rows, its header and the current user's place, then starts a run from the dialog
 * and checks the extras of the intent that starts the run screen. worldRun is static so other
 * tests can post runs for whichever user is logged in.
 */
package com.evvotix.yoyo.module.circuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.CircuitAvatar;
import com.evvotix.yoyo.module.circuit.ranking.RankingDialog;
import com.evvotix.yoyo.module.run.view.ACRunIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACCircuitTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** A counted indoor world run in Beijing, started now (today's ranking counts runs by their start), posted for the logged-in user. */
    static void worldRun(int metre) throws Exception {
        // Times are in seconds since the epoch; the run ends 900 s later, matching the 900.0
        // seconds posted.
        long now = System.currentTimeMillis() / 1000;
        // The distance goes as a string in both step and metre; mapType "4" and cityid "1"
        // reappear as the tag and cityId extras checked at the end.
        Backend.post("/WroldRunInfo/addWroldRunInfo", new JSONObject().put("token", Session.getToken())
                .put("startTime", now).put("endTime", now + 900).put("step", "" + metre).put("second", 900.0)
                .put("metre", "" + metre).put("cal", "100").put("mapType", "4").put("cityid", "1").put("points", "[]"));
    }

    /**
     * Only CircuitAvatar children are counted, so any other views in the map parent are left out.
     */
    private static List<View> avatars(ViewGroup mapParent) {
        List<View> avatars = new ArrayList<>();
        for (int i = 0; i < mapParent.getChildCount(); i++) {
            if (mapParent.getChildAt(i) instanceof CircuitAvatar) {
                avatars.add(mapParent.getChildAt(i));
            }
        }
        return avatars;
    }

    @Test
    public void mapShowsTheCitiesAndTodaysRankingLeadsToAWorldRun() throws Exception {
        Backend.signUp("13812000301", "Fast");
        worldRun(3000);
        // Signing up also logs in, so the ranking is viewed as "Slow", whose 2000 m places second
        // behind 3000 m, which gives the "2名" checked below.
        Backend.signUp("13812000302", "Slow");
        worldRun(2000);

        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        ViewGroup mapParent = (ViewGroup) circuit.findViewById(R.id.mapParent);
        // The map fills in the background; more than one child means avatars have been added.
        Backend.await(() -> mapParent.getChildCount() > 1);
        assertEquals(Session.getCircuitCities().size(), avatars(mapParent).size());
        assertEquals("第1天", ((TextView) circuit.findViewById(R.id.txt_title)).getText().toString());

        avatars(mapParent).get(0).performClick(); // Beijing, where this user is
        // The dialog can appear before its list gets an adapter, so both conditions are awaited.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);
        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) ranking.findViewById(R.id.list_yoyoxm)).getAdapter().getCount());
        assertEquals("北京·今日榜", ((TextView) ranking.findViewById(R.id.rank_header_station)).getText().toString());
        assertEquals("排名: 2名", ((TextView) ranking.findViewById(R.id.item_msg_content)).getText().toString());

        ranking.findViewById(R.id.world_buttons_runIn).performClick();
        // Idling runs the click's posted work, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent run = shadowOf(circuit).getNextStartedActivity();
        assertEquals(ACRunIn.class.getName(), run.getStringExtra("to"));
        assertEquals(4, run.getIntExtra("tag", 0));
        assertEquals(1, run.getIntExtra("cityId", 0));
    }
}
