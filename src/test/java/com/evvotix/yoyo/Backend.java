package com.evvotix.yoyo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Md5Utils;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.common.util.database.PreferenceStore;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.YoyoServer;
import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/**
 * Test helper: the backend replacement on a free loopback port with the app pointed at it, and a wait for
 * replies that arrive on other threads. Call {@link #start()} in @Before.
 */
public final class Backend {

    private static YoyoServer server;

    private Backend() {
    }

    /** Starts the server once per sandbox, points the base URLs at it and drops stores bound to an earlier test's app. */
    public static YoyoServer start() {
        if (server == null) {
            server = YoyoServer.start(0);
        }
        System.setProperty("yoyo.server", server.baseUrl());
        AppSettings.baseUrlString = AppSettings.baseUrl = AppSettings.API_URL = AppSettings.BASE_URL =
                AppSettings.HOST = server.baseUrl();
        Session.setSessionId("");
        clear(SharedPrefsCache.class, "instance");
        clear(PreferenceStore.class, "instance");
        clear(PreferenceStore.class, "database");
        // one broadcast manager, event bus and image loader per test: screens an earlier test left open hear nothing
        clear(LocalBroadcastManager.class, "mInstance");
        clear(EventBus.class, "defaultInstance");
        clear(Glide.class, "glide");
        set(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager", null); // it keeps the Glide it was made with
        // ButterKnife re-enables clicks from a main-looper post that a test ending without idling drops
        set(DebouncingOnClickListener.class, null, "enabled", true);
        return server;
    }

    /** The password {@link #signUp} gives every account. */
    public static final String PASSWORD = "secret1";

    /**
     * Registers an account with a complete profile on the server (as ACReg and ACFillUserInfo_2 would) and
     * leaves the app logged in as it (as ACLogin does). Returns the uid.
     */
    public static String signUp(String mobile, String nick) throws Exception {
        post("/Sms/SendCode", new JSONObject().put("mobile", mobile).put("action", "1"));
        JSONObject data = post("/userInfo/regist", new JSONObject().put("mobile", mobile)
                .put("vcode", server.smsCode(mobile)).put("passwd", Md5Utils.md5(PASSWORD + "YOUR_PASSWORD_SALT")))
                .getJSONObject("data");
        String token = data.getString("token");
        String uid = data.getJSONObject("user_info").getString("uid");
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("token", token).put("nick", nick)
                .put("gender", 1).put("height", 170).put("weight", "60.0"));
        Session.setToken(token);
        Session.setLoginState(1);
        AppSettings.setUserId(uid);
        AppSettings.setNickName(nick);
        AppSettings.setGender(1);
        AppSettings.setHeight(170);
        AppSettings.setWeight("60.0");
        return uid;
    }

    /** Posts a JSON body straight to the server and returns its reply; fails unless errno is 0. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
            assertTrue(reply.toString(), reply.optInt("errno", -1) == 0);
            return reply;
        }
    }

    /** A chat login or logout callback for calls whose outcome the test checks otherwise. */
    public static final EMCallBack NO_REPLY = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    /** Registers the account's chat (as the app does at start) and logs the chat client in as it. */
    public static void chatAs(String uid, String token) throws Exception {
        post("/Misc/registHx", new JSONObject().put("token", token));
        EMClient.getInstance().login(uid, CommonUtils.getSign(uid), NO_REPLY);
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) {
        set(type, null, name, null);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
