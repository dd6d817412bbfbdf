/*
 * Drives the food-adding screen and the custom-food screen under Robolectric against the test
 * backend, with the test playing the web page's side of the bridge. Each test signs up a fresh
 * user and opens activities through open(), which records their controllers for teardown and fires
 * the page-loaded callback. The test then sends handler calls as JSON messages and checks both the
 * native views and the meals the backend stored. Stored meals are read back from the todayMeal
 * endpoint, so a test needs the session token that signing up leaves behind.
 */
package com.evvotix.yoyo.module.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The bundled food list page and the custom food page, played by the test through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ACDietFoodAddTest {

    /**
     * The food the page hands to showFoodDialog: a top-level cal of 144 and one measure, 个, worth
     * 72. The dialog's unit row lists this measure at child 1.
     */
    private static final String EGG = "{\"id\":\"6\",\"name\":\"鸡蛋\",\"cal\":144,\"measure\":[{\"name\":\"个\",\"cal\":\"72\"}]}";
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Today as yyyy-MM-dd, the date extra the add screen is opened with.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        // Every controller opened during the test is taken through pause, stop and destroy, so no
        // activity outlives its test.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent that carries only
        // extras.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        opened.add(c);
        BridgeWebView web = (BridgeWebView) c.get().findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand with
        // the last loaded URL. After this the test expects the app to have evaluated its
        // yoyoNativeReady script.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return c.get();
    }

    private static BridgeWebView web(Activity activity) {
        return (BridgeWebView) activity.findViewById(R.id.webView);
    }

    /**
     * Only the newest evaluated script is returned, so a check on it must follow the call that
     * produced it.
     */
    private static String sent(Activity activity) {
        return shadowOf(web(activity)).getLastEvaluatedJavascript();
    }

    /** The page calls an app handler. */
    private static void call(Activity activity, String handler, String data) throws Exception {
        // The app echoes callbackId js_1 back as responseId when it answers. Idling the main
        // looper lets the handler run before the caller asserts.
        web(activity).postMessage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_1").toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lunch entries the backend holds for the signed-in user, read through the session token.
     */
    private JSONArray lunch() throws Exception {
        return Backend.post("/Meal/todayMeal", new JSONObject().put("token", Session.getToken()))
                .getJSONObject("data").getJSONArray("lunch");
    }

    @Test
    public void listPageAddsAFoodToTheMeal() throws Exception {
        Backend.signUp("13905100301", "Gil");
        ACDietFoodAdd add = open(ACDietFoodAdd.class, new Intent().putExtra("date", today).putExtra("meal", "lunch"));
        assertEquals("file:///android_asset/diet_list.html", shadowOf(web(add)).getLastLoadedUrl());
        assertEquals("添加午餐", text(add, R.id.title));
        assertTrue(sent(add), sent(add).contains("yoyoNativeReady"));

        call(add, "showFoodDialog", EGG);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup units = (ViewGroup) dialog.findViewById(R.id.unit_parent);
        assertEquals("个", ((TextView) units.getChildAt(1)).getText().toString());
        units.getChildAt(1).performClick();
        View wheel = dialog.findViewById(R.id.wheelView);
        // One wheel item is 16 dp, cut to whole pixels. Moving the finger up by that much after
        // the down event advances the amount one step.
        float item = (int) (16 * wheel.getResources().getDisplayMetrics().density);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200 - item, 10, 0));
        dialog.findViewById(R.id.ok_action).performClick();
        // The add completes asynchronously; an updateItemstatus script carrying id 6 shows the app
        // told the page which food changed.
        Backend.await(() -> sent(add).contains("updateItemstatus"));
        assertTrue(sent(add), sent(add).contains("\"data\":\"6\""));
        assertEquals("1", text(add, R.id.tv_add_series_count));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_add_series_count).getVisibility());
        // The stored line is 1.5 个, and 1.5 × 72 = 108, so one wheel step took the amount to 1.5.
        assertEquals("鸡蛋 1.5 个 108", lunch().getJSONObject(0).getString("name") + " " + lunch().getJSONObject(0).getString("cnt")
                + " " + lunch().getJSONObject(0).getString("food_measure") + " " + lunch().getJSONObject(0).getInt("food_cal"));

        // The dialog's detail link starts the food detail screen with the food's id as the id
        // extra.
        dialog.findViewById(R.id.diet_view_detail).performClick();
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(ACFoodDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));

        // Empty data is refused: the app answers callback js_1 with flag -1.
        call(add, "showFoodDialog", "");
        assertTrue(sent(add), sent(add).contains("\"responseId\":\"js_1\"") && sent(add).contains("flag:-1"));
        // Without a meal extra the add screen finishes straight away.
        assertTrue(open(ACDietFoodAdd.class, new Intent().putExtra("date", today)).isFinishing());
    }

    @Test
    public void customFoodIsCheckedThenSavedAndCounted() throws Exception {
        Backend.signUp("13905100302", "Hal");
        ACDietFoodAdd add = open(ACDietFoodAdd.class, new Intent().putExtra("date", today).putExtra("meal", "lunch"));
        // goCustomDietPage only starts the custom screen; the test opens it from the intent the
        // add screen produced, so its extras pass through.
        call(add, "goCustomDietPage", "");
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ACCustomDiet.class.getName(), next.getComponent().getClassName());
        ACCustomDiet custom = open(ACCustomDiet.class, next);
        assertEquals("file:///android_asset/custom_diet.html", shadowOf(web(custom)).getLastLoadedUrl());
        assertEquals("自定义食物", custom.getTitle().toString());

        // An empty name and then a count of 1000, outside the 1..999 range, are each refused with
        // a toast.
        call(custom, "submitCustomDiet", "{\"name\":\"\",\"cnt\":\"1\",\"food_cal\":\"100\"}");
        assertEquals("食物名称不能为空", ShadowToast.getTextOfLatestToast());
        call(custom, "submitCustomDiet", "{\"name\":\"自制饼\",\"cnt\":\"1000\",\"food_cal\":\"100\"}");
        assertEquals("数量为1-999的数字", ShadowToast.getTextOfLatestToast());
        call(custom, "submitCustomDiet", "{\"name\":\"自制饼\",\"cnt\":\"2\",\"food_measure\":\"块\",\"food_cal\":\"300\"}");
        // A valid submission saves and finishes the custom screen. The add screen, still open,
        // then shows a count of 1.
        Backend.await(custom::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(add, R.id.tv_add_series_count));
        JSONObject saved = lunch().getJSONObject(0);
        assertEquals("自制饼 2 块 300", saved.getString("name") + " " + saved.getString("cnt") + " "
                + saved.getString("food_measure") + " " + saved.getInt("food_cal"));
        // The backend must have given the custom food an id above 50000.
        assertTrue(saved.toString(), saved.getInt("id") > 50000);
    }
}
