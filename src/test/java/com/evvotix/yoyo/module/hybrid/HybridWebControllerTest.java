/*
 * Each test opens a host activity, fires the page-finished callback by hand, posts JSON messages
 * shaped like the page script's, and inspects the last JavaScript evaluated on the view. The
 * shared web field ties open, call and sent together, so open must come first. Covered cases are
 * the ready payload, replies keyed by callbackId, dismissal of the loading dialog, reload from the
 * offline page, silence toward outside URLs, a confirm dialog and network-change broadcasts.
 */
package com.evvotix.yoyo.module.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.diet.ACCustomDiet;
import com.evvotix.yoyo.module.diet.ACFoodDetail;
import com.evvotix.yoyo.module.flashfit.ACSmilSportAdd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The bridge as the hosts use it: the test posts what the page's script would post and reads what the page receives. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebControllerTest {

    /**
     * Set by open and used by sent and call, so each test must open an activity before either
     * helper runs.
     */
    private BridgeWebView web;

    @Before
    public void setUp() {
        Backend.start();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        web = (BridgeWebView) activity.findViewById(R.id.webView);
        // The shadow WebView loads nothing and never calls its client, so onPageFinished is
        // invoked here to make the controller send its ready message.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return activity;
    }

    /** What the page last received from the app. */
    private String sent() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private void call(String handler, String data) throws Exception {
        // callbackId js_1 is what a reply echoes back as responseId, which the assertions search
        // for.
        web.postMessage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_1").toString());
        // Handler replies are posted to the main looper; idling it runs them before sent() reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controllerSendsReadyAndAnswersThePage() throws Exception {
        open(ACCustomDiet.class, new Intent());
        assertEquals("file:///android_asset/custom_diet.html", shadowOf(web).getLastLoadedUrl());
        // Strips the receive-call wrapper at both ends, leaving one message object whose data
        // field is itself a JSON string and is parsed a second time.
        JSONObject ready = new JSONObject(new JSONObject(sent().replaceAll("^YoyoJSBridge._receive\\(\\[|\\]\\);$", ""))
                .getString("data"));
        assertEquals(1, ready.getInt("online"));
        assertEquals(Backend.start().baseUrl(), ready.getString("host"));
        assertTrue(ready.has("token") && ready.has("chn"));
        // Captured before contentReady so the test can check that this same dialog gets dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();

        call("isOffline", "");
        assertTrue(sent(), sent().contains("\"responseId\":\"js_1\",\"responseData\":\"0\""));
        call("contentReady", "");
        assertFalse(loading.isShowing());
        // After the first load, contentReady hides the loader without sending yoyoNativeReady; the
        // same call after a reload from the offline page does send it.
        assertFalse(sent(), sent().contains("yoyoNativeReady"));
        // From the offline page, reload must bring the view back to the host's own asset URL.
        web.loadUrl("file:///android_asset/offline.html");
        call("reload", "");
        assertEquals("file:///android_asset/custom_diet.html", shadowOf(web).getLastLoadedUrl());
        call("contentReady", "");
        assertTrue(sent(), sent().contains("yoyoNativeReady"));
    }

    @Test
    public void anOutsidePageGetsNoBridge() throws Exception {
        open(ACCustomDiet.class, new Intent());
        String last = sent();
        // After an outside page finishes, a handler call evaluates no JavaScript, so the last
        // evaluated script stays as it was.
        web.loadUrl("https://elsewhere.example/page.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://elsewhere.example/page.html");
        call("isOffline", "");
        assertEquals(last, sent());
    }

    @Test
    public void pageAsksForAConfirmDialog() throws Exception {
        open(ACSmilSportAdd.class, new Intent().putExtra("hero_id", "91").putExtra("slim_index", "2"));
        // The handler's data is a JSON string whose content field becomes the dialog message.
        call("confirm", "{\"content\":\"保存?\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("保存?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Clicking the positive button answers the pending callback with ok.
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(), sent().contains("\"responseId\":\"js_1\",\"responseData\":\"ok\""));
    }

    @Test
    public void baseWebviewReportsTheNetworkAndReloads() throws Exception {
        open(ACFoodDetail.class, new Intent().putExtra("id", "6"));
        assertEquals("file:///android_asset/diet_detail.html", shadowOf(web).getLastLoadedUrl());
        // The quote is escaped because the page data is a JSON string inside the evaluated script;
        // the id extra 6 arrives as a number.
        assertTrue(sent(), sent().contains("food_id\\\":6"));
        call("isOffline", "");
        assertTrue(sent(), sent().contains("\"responseData\":\"0\""));
        // Moving the view off the page lets the URL assertion show that the broadcast caused a
        // reload.
        web.loadUrl("about:blank");
        // The network-change action goes through LocalBroadcastManager; the host reports offline
        // false to the page and reloads its asset.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.evvotix.yoyo.action.NETWORK_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(), sent().contains("onNetworkChange") && sent().contains("offline\\\":false"));
        assertEquals("file:///android_asset/diet_detail.html", shadowOf(web).getLastLoadedUrl());
    }
}
