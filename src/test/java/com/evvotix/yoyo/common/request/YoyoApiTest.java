/*
 * Runs YoyoApi calls against a started Backend. A call's fields reach the server and the reply
 * reaches the listener. An indoor run summary is written into the caller's body before the request
 * goes out. An expired token is cleared and sends the user to login only after the caller's
 * listener has run. A refused connection shows the offline text. Each test builds a fresh base
 * activity as the context for YoyoApi.
 */
package com.evvotix.yoyo.common.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.account.ACLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class YoyoApiTest {

    private BaseACCompat screen;
    /**
     * A one-element array lets the anonymous listener store the reply where Backend.await can poll
     * it.
     */
    private final JSONObject[] reply = {null};
    private final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            reply[0] = response;
        }
    };

    @Before
    public void setUp() {
        Backend.start();
        screen = Robolectric.buildActivity(BaseACCompat.class).setup().get();
    }

    @Test
    public void aCallSendsItsFieldsAndGetsTheReply() throws Exception {
        // signUp returns the new uid, which serves both as the call's argument and as the key of
        // the user inside the reply's data object.
        String uid = Backend.signUp("13900001401", "Ann");
        new YoyoApi(screen, listener).getUserInfoByUids(uid);
        Backend.await(() -> reply[0] != null);
        assertEquals(0, reply[0].getInt("errno"));
        assertEquals("Ann", reply[0].getJSONObject("data").getJSONObject(uid).getString("nick"));
    }

    @Test
    public void anIndoorRunSummaryFillsTheCallersBody() throws Exception {
        Backend.signUp("13900001402", "indoor");
        RunRecord run = new RunRecord();
        run.metre = "2000";
        run.second = 600;
        // The start time is 600000 ms, or 10 minutes, before now, matching second = 600.
        run.starttime = System.currentTimeMillis() - 600000;
        run.endtime = "" + System.currentTimeMillis();
        JSONObject body = new JSONObject();
        new YoyoApi(screen, listener).uploadRecordSummary(body, "/runInfo/addRunInfo", run);
        assertEquals("2000", body.getString("metre"));
        // The body is filled synchronously, before any reply arrives. averpace is 600 seconds over
        // 2000 metres, that is 600 / 2 = 300.
        assertEquals("300", body.getString("averpace"));
        Backend.await(() -> reply[0] != null);
        assertEquals(0, reply[0].getInt("errno"));
    }

    @Test
    public void anExpiredLoginIsHandledAfterTheCallersListener() {
        // The server rejects this token as no longer valid.
        Session.setToken("expired");
        final String[] tokenSeen = {null};
        new YoyoApi(screen, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The token is read inside the listener. Seeing "expired" there proves the
                // listener runs before the token is cleared.
                tokenSeen[0] = Session.getToken();
            }
        }).getMessageCount();
        Backend.await(() -> tokenSeen[0] != null);
        assertEquals("expired", tokenSeen[0]);
        assertEquals("", Session.getToken());
        // Afterwards the token is empty and ACLogin has been started from the calling screen.
        assertEquals(ACLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkErrorShowsItsText() throws Exception {
        // Binding to port 0 takes a free port. Closing the socket before the call leaves nothing
        // listening there, so the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppSettings.baseUrlString = "http://127.0.0.1:" + closed.getLocalPort();
        }
        final VolleyError[] error = {null};
        new YoyoApi(screen, true, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error[0] = e;
            }
        }).getMessageCount();
        Backend.await(() -> error[0] != null);
        assertEquals(screen.getString(R.string.http_error_offline), ShadowToast.getTextOfLatestToast());
    }
}
