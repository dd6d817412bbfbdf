/*
 * Checks the two run choosers. ACRunChoose opens the outdoor run only while GPS is on and shows a
 * toast otherwise, and it opens the treadmill run directly. ACRunInStart opens a solo treadmill
 * run or the partner search. click taps a view, idles the looper, then returns the next started
 * activity, or null if none.
 */
package com.evvotix.yoyo.module.run.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACRunChooseTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Clicks and lets ButterKnife's click debouncing re-arm. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chooserOpensTreadmillRunAndOutdoorRunOnlyWithGps() {
        ACRunChoose choose = Robolectric.buildActivity(ACRunChoose.class).setup().get();
        LocationManager manager = (LocationManager) choose.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off no activity starts, so click returns null and the GPS-closed string is
        // toasted.
        assertNull(click(choose, R.id.tv_run_outroom));
        assertEquals(choose.getString(R.string.run_out_gps_close), ShadowToast.getTextOfLatestToast());

        // The same chooser is tapped again after GPS is enabled; the idle inside click lets the
        // debouncer accept this second tap.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(ACRunOut.class.getName(), click(choose, R.id.tv_run_outroom).getComponent().getClassName());

        choose = Robolectric.buildActivity(ACRunChoose.class).setup().get();
        assertEquals(ACRunIn.class.getName(), click(choose, R.id.tv_run_inroom).getComponent().getClassName());
    }

    @Test
    public void inStartRunsAloneOrLooksForAPartner() {
        ACRunInStart start = Robolectric.buildActivity(ACRunInStart.class).setup().get();
        assertEquals(ACRunIn.class.getName(), click(start, R.id.tv_run_myself).getComponent().getClassName());

        start = Robolectric.buildActivity(ACRunInStart.class).setup().get();
        Intent find = click(start, R.id.tv_run_withother);
        assertEquals(ACFindFriend.class.getName(), find.getComponent().getClassName());
        // The default of 0 makes a missing flag fail the check.
        assertEquals(1, find.getIntExtra("flag", 0));
    }
}
