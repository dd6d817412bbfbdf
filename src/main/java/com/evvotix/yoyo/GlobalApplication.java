/*
 * Application-wide setup and networking hub. onCreate publishes the singleton, initialises
 * settings, session and presenter, registers the connectivity receiver, starts GuardService and
 * wraps the default crash handler. Volley request queues are created lazily, one per tag, in a
 * shared map, so a tag's requests can later be cancelled and its queue stopped and dropped
 * together. The two cookie helpers move the PHPSESSID value between HTTP headers and the Session
 * store.
 */
package com.evvotix.yoyo;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hyphenate.easeui.controller.EaseUI;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.presenter.BasePresenter;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.guard.GuardService;
import com.umeng.socialize.utils.f;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局Application对象，用于统一的初始化工作
 */
public class GlobalApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before that runs.
     */
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        synchronized (GlobalApplication.class) {
            return instance;
        }
    }

    private static final String TAG = "GlobalApplication";
    /**
     * Lazily created map from tag to that tag's own Volley queue, guarded by this instance's lock.
     */
    private HashMap<String, RequestQueue> requestQueues;
    /**
     * Zero means not yet known, and getScreenWidth fills it on demand.
     */
    private int screenWidth = 0;

    @SuppressWarnings("unused")
    public RequestQueue getRequestQueue(String tag) {
        synchronized (GlobalApplication.this) {
            if (null == requestQueues)
                requestQueues = new HashMap<String, RequestQueue>();
            // A null or empty tag falls back to TAG, so getDefaultRequestQueue and untagged
            // callers share one queue.
            if (TextUtils.isEmpty(tag))
                tag = TAG;
            if (null == requestQueues.get(tag))
                requestQueues.put(tag, Volley.newRequestQueue(getApplicationContext()));
            return requestQueues.get(tag);
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        synchronized (GlobalApplication.this) {
            // 10 s initial timeout and 2 retries. Volley grows the timeout by current times
            // multiplier on each retry, so with 1.0 the three attempts wait 10, 20 and 40 s.
            req.setRetryPolicy(
                    new DefaultRetryPolicy(
                            10000,
                            2,
                            1.0F
                    )
            );
            req.setTag(TAG);
            getRequestQueue(TAG).add(req);
        }

    }

    public <T> void addToRequestQueue(Request<T> req,
                                      String tag) {
        req.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        2,
                        1.0F
                )
        );
        // An empty tag maps to TAG both here and inside getRequestQueue, so the request's tag
        // always equals the key of the queue it joins.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(tag).add(req);
    }

    public void cancelRequests(Object tag) {
        synchronized (GlobalApplication.this) {
            // Only the queue keyed by this tag is touched, and its requests carry that same tag,
            // so cancelAll catches them all. After stop and removal, the next request with this
            // tag gets a fresh queue.
            if (null != requestQueues && null != requestQueues.get(tag)) {
                requestQueues.get(tag).cancelAll(tag);
                requestQueues.get(tag).stop();
                requestQueues.remove(tag);
            }
        }
    }

    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String COOKIE_HEADER = "Cookie";
    public static final String SESSION_KEY = "PHPSESSID";

    public final void saveSessionCookie(Map<String, String> headers) {
        // Acts only when the Set-Cookie value starts with PHPSESSID. Example: "PHPSESSID=ab12;
        // path=/" splits on ";" to "PHPSESSID=ab12", then on "=" to "ab12", which is stored. The
        // -1 limit keeps a trailing empty part, so "PHPSESSID=" stores an empty id.
        if (headers.containsKey(SET_COOKIE_HEADER)
                && headers.get(SET_COOKIE_HEADER).startsWith(SESSION_KEY)) {
            String cookie = headers.get(SET_COOKIE_HEADER);
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", -1);
                Session.setSessionId(splitSessionId[1]);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 解决64k限制问题
        MultiDex.install(this);
    }

    public int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = AppSettings.getScreenWidth();
        }
        return screenWidth;
    }

    public final void addSessionCookie(Map<String, String> headers) {
        // Adds nothing when no session id is stored. With id "ab12" and an existing Cookie "x=1",
        // the header becomes "PHPSESSID=ab12; x=1", with the session pair always first.
        if (Session.getSessionId().length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_KEY);
            builder.append("=");
            builder.append(Session.getSessionId());
            if (headers.containsKey(COOKIE_HEADER)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_HEADER));
            }
            headers.put(COOKIE_HEADER, builder.toString());
        }
    }

    public RequestQueue getDefaultRequestQueue() {
        synchronized (GlobalApplication.this) {
            return getRequestQueue(null);
        }
    }

    @TargetApi(9)
    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        // Published before the init calls below, which read it back through getInstance.
        GlobalApplication.instance = this;
        // Seeded from the display, so getScreenWidth needs AppSettings only if this is zero.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        //集中初始化
        AppSettings.init(GlobalApplication.getInstance());
        //初始化session参数
        Session.setAppContext(GlobalApplication.getInstance());
        //设置方便presenter全局操作
        BasePresenter.getInstance().setApplication(instance);
        // 系统网络变化由 ToolsReceiver 转发为 NETWORK_CHANGED
        registerReceiver(new ToolsReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startService(new Intent(this, GuardService.class));
        // Captured before replacement, so every crash still reaches the previous handler after the
        // app's own work.
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // 跑步中崩溃: 记下同伴, 由 GuardService 通知对方
                User partner = CrashData.partner != null ? CrashData.partner : CrashData.runningFriend;
                // The record is written only when a partner is set, and CrashData.partner wins
                // over runningFriend. It is a JSON string of type 1 with fromUser and toUser ids.
                if (partner != null) {
                    Session.getInstance().putString("SYS_EXCEPTION_DATA_TAG", "{\"type\":1,\"data\":{\"fromUser\":\""
                            + AppSettings.getUserId() + "\",\"toUser\":\"" + partner.uid + "\"}}");
                }
                // The crash broadcast goes out for every crash, with or without a partner.
                sendBroadcast(new Intent("com.evvotix.yoyo.action.APP_CRASHED"));
                if (systemHandler != null) {
                    systemHandler.uncaughtException(thread, ex);
                }
            }
        });

        // Logs the milliseconds onCreate took so far.
        f.b("time_test", "GlobalApplication.CREATE 耗时:" + (System.currentTimeMillis() - start) + "ms");

        Log.e("time_test", EaseUI.getInstance().sdkInited + ".....");
    }


}
