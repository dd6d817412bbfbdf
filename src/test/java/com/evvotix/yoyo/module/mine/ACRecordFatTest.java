/*
 * Checks the weight and body-fat tabs of the record screen: a ruler drag changes the value, save
 * stores it, and a reopened screen reads it back. In both tabs 10 dp of leftward drag adds 0.1, so
 * weight goes 60.0 to 60.3 after 30 dp and body fat 25.0 to 25.5 after 50 dp. The helpers read tab
 * text by id and drag without lifting the finger.
 */
package com.evvotix.yoyo.module.mine;

import static com.evvotix.yoyo.module.mine.FRMineTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACRecordFatTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void weightSetOnTheRulerIsSavedAndReadBack() throws Exception {
        Backend.signUp("13900080501", "Ivy");
        // fragment0 is the weight tab; its view holds the ruler, the value text and the save
        // button.
        View tab = Robolectric.buildActivity(ACRecordFat.class).setup().get().fragment0.getView();
        WebView page = (WebView) tab.findViewById(R.id.webView);
        // Waiting for the page load means the tab has finished setting up.
        Backend.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("60.0", text(tab, R.id.txt_weight));
        drag(tab.findViewById(R.id.wheelView), 30);
        assertEquals("60.3", text(tab, R.id.txt_weight));
        tap(tab.findViewById(R.id.btn_save));
        Backend.await(() -> "60.3".equals(AppSettings.getWeight()));

        // Resetting the local weight means the reopened tab can only show 60.3 if it reads the
        // server.
        AppSettings.setWeight("0");
        View again = Robolectric.buildActivity(ACRecordFat.class).setup().get().fragment0.getView();
        Backend.await(() -> "60.3".equals(text(again, R.id.txt_weight)));
    }

    @Test
    public void bodyFatSetOnItsTabIsSavedAndReadBack() throws Exception {
        Backend.signUp("13900080502", "Jo");
        // Seeds 25.0 on the server so the body-fat tab has a known start.
        Backend.post("/UserInfo/setBFR", new JSONObject().put("token", Session.getToken()).put("BFR", "25.0"));
        ACRecordFat fat = Robolectric.buildActivity(ACRecordFat.class).setup().get();
        // title_bar_1 switches to fragment1, the body-fat tab.
        tap(fat.findViewById(R.id.title_bar_1));
        View tab = fat.fragment1.getView();
        Backend.await(() -> "25.0".equals(text(tab, R.id.txt_weight)));
        WebView page = (WebView) tab.findViewById(R.id.webView);
        assertEquals("file:///android_asset/bfr_record.html", shadowOf(page).getLastLoadedUrl());
        // The page is marked finished so saving can push addBFRData to it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        drag(tab.findViewById(R.id.wheelView), 50);
        tap(tab.findViewById(R.id.btn_save));
        Backend.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("addBFRData"));

        ACRecordFat again = Robolectric.buildActivity(ACRecordFat.class).setup().get();
        tap(again.findViewById(R.id.title_bar_1));
        Backend.await(() -> "25.5".equals(text(again.fragment1.getView(), R.id.txt_weight)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a ruler by the given number of dp, without letting go. */
    private static void drag(View wheel, float dp) {
        // Converts dp to pixels with the screen density.
        float px = dp * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down at x 300 then a move 100 ms later by px to the left; with no up event the ruler
        // settles where the move left it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 30, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300 - px, 30, 0));
    }
}
