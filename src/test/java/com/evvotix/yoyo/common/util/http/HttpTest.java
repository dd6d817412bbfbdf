/*
 * Checks the HTTP layer against Backend. JsonPostRequest keeps the login cookie as the session id
 * and sends it on the next call. VolleyErrors maps error kinds to user texts. RequestFactory's GET
 * parses a code envelope, giving its data as a typed object on 200 and logging out on 401. Canned
 * replies are stored on the server by upload and fetched back by URL.
 */
package com.evvotix.yoyo.common.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.Md5Utils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Shared result slots: index 0 holds the response and index 1 holds the error. Tests reset
     * slot 0 between calls.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Posts with no error listener, so only successful replies fill result[0].
     */
    private void post(String path, JSONObject body) {
        GlobalApplication.getInstance().addToRequestQueue(new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + path,
                body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result[0] = response;
            }
        }, null));
    }

    @Test
    public void theSessionCookieIsKeptAndSentBack() throws Exception {
        Backend.signUp("13900002801", "cookie");
        // The token is cleared before login. After login, the stored session id must equal the
        // token in the login reply's data.
        Session.setToken("");
        // Login sends the MD5 of the test password followed by a fixed suffix.
        post("/userInfo/login", new JSONObject().put("mobile", "13900002801")
                .put("passwd", Md5Utils.md5(Backend.PASSWORD + "YOUR_PASSWORD_SALT")));
        Backend.await(() -> result[0] != null);
        assertEquals(((JSONObject) result[0]).getJSONObject("data").getString("token"), Session.getSessionId());
        result[0] = null;
        // This update succeeds with errno 0 using the session kept from the login.
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("nick", "baked"));
        Backend.await(() -> result[0] != null);
        assertEquals(0, ((JSONObject) result[0]).getInt("errno"));
    }

    @Test
    public void volleyErrorsBecomeUserTexts() {
        Context app = RuntimeEnvironment.getApplication();
        // A timeout maps to the timeout text. A null error uses the one-argument overload and
        // gives the server text.
        assertEquals(app.getString(R.string.http_error_timeout), VolleyErrors.getErrorMessage(new TimeoutError(), app));
        assertEquals(app.getString(R.string.http_error_server), VolleyErrors.getErrorMessage(null));
        // A 404 with an empty body gives an empty string, while a 500 gives the server text.
        NetworkResponse missing = new NetworkResponse(404, new byte[0], Collections.<String, String>emptyMap(), false);
        assertEquals("", VolleyErrors.getErrorMessage(new ServerError(missing), app));
        NetworkResponse broken = new NetworkResponse(500, new byte[0], Collections.<String, String>emptyMap(), false);
        assertEquals(app.getString(R.string.http_error_server), VolleyErrors.getErrorMessage(new ServerError(broken), app));
        ParseError parse = new ParseError();
        // A parse error gives the parse text, a newline, and the error's own toString.
        assertEquals(app.getString(R.string.http_error_parse) + "\n" + parse, VolleyErrors.getErrorMessage(parse, app));
    }

    @Test
    public void theCodeEnvelopeGivesItsDataOrLogsOutOn401() throws Exception {
        Backend.signUp("13900002802", "uploader");
        // Two canned replies are stored: one code 200 envelope with user data and one bare code
        // 401.
        String user = upload("{\"code\":200,\"data\":{\"uid\":\"5\",\"nick\":\"Gson\"}}");
        String elsewhere = upload("{\"code\":401}");
        BaseACCompat screen = Robolectric.buildActivity(BaseACCompat.class).setup().get();
        get(screen, user);
        Backend.await(() -> result[0] != null);
        assertEquals("Gson", ((User) result[0]).nick);

        final int[] logouts = {0};
        // Counts logout broadcasts sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts[0]++;
            }
        }, new IntentFilter("com.evvotix.yoyo.action.LOGOUT"));
        result[0] = null;
        get(screen, elsewhere);
        Backend.await(() -> result[1] != null);
        // On 401 the callback gets a null response and an error that carries the fixed re-login
        // message. The token is cleared and exactly one logout broadcast is sent.
        assertNull(result[0]);
        assertEquals("您的账号已在其他设备登录,若要在此设备继续使用,请重新登录", ((VolleyError) result[1]).getMessage());
        assertEquals("", Session.getToken());
        assertEquals(1, logouts[0]);
    }

    private void get(BaseACCompat screen, String url) {
        GlobalApplication.getInstance().addToRequestQueue(RequestFactory.getInstance().createGetRequest(screen, url, User.class,
                new HttpCallback<User>() {
                    @Override
                    public void onResult(User response, VolleyError error) {
                        result[0] = response;
                        result[1] = error;
                    }
                }));
    }

    /** Stores a JSON file on the server as the logged-in user and returns its URL. */
    private static String upload(String json) throws Exception {
        // The multipart body has a file part with the JSON bytes, typed as JSON and named
        // reply.json, plus the current token as a text field.
        HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody("file", json.getBytes("UTF-8"),
                ContentType.APPLICATION_JSON, "reply.json").addTextBody("token", Session.getToken()).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.baseUrl + "/Upload/UploadFile").openConnection();
        connection.setDoOutput(true);
        // The Content-Type header is taken from the entity so that it carries the multipart
        // boundary.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        try (OutputStream out = connection.getOutputStream()) {
            entity.writeTo(out);
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole response as one token. The reply's data string
            // is the stored file's URL.
            return new JSONObject(in.useDelimiter("\\A").next()).getString("data");
        }
    }
}
