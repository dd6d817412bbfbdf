/*
 * Static session state for the logged-in user. It combines in-memory values (current user,
 * PHPSESSID, the installed-app flags) with preference-backed ones (token, login state, API
 * config). It also gives shared access to the storage singletons and the Gson instance.
 * setAppContext must be called first, because every store accessor and the asset loader use the
 * stored context.
 */
package com.evvotix.yoyo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.common.util.database.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;

import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 会话状态: 登录 token、PHPSESSID、缓存的配置，以及各个存储的入口
 */
public class Session {

    public static User currentUser = null;
    public static Intent pendingIntent = null;
    public static int maxBitmapHeight = 0;
    public static boolean isQqInstalled = false;
    public static boolean isSinaInstalled = false;
    public static boolean isWeixinInstalled = false;

    private static Context appContext;
    /**
     * Held only in memory, so it starts empty after each process start, unlike the token.
     */
    private static String sessionId = "";
    private static boolean runIsWorld = false;
    private static Gson gson = new Gson();
    private static ArrayList<CircuitCity> circuitCities;

    public static void setAppContext(Context context) {
        // Keeps the application context rather than an Activity, so the static field does not pin
        // a screen.
        appContext = context.getApplicationContext();
    }

    public static String getToken() {
        return getSettingsCache().getBaseString("token", "");
    }

    public static void setToken(String token) {
        getSettingsCache().putBaseValue("token", token);
    }

    /** 1 已登录 */
    public static void setLoginState(int state) {
        // Stored as a string; getSettingsCache keeps only string values here.
        getSettingsCache().putBaseValue("login_state", String.valueOf(state));
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        // Normalising null to "" lets callers append the id without null checks.
        sessionId = id == null ? "" : id;
    }

    /** /Misc/ApiConfig 的完整返回 */
    public static String getApiConfig() {
        return getSettingsCache().getBaseString("api_config", "");
    }

    public static void setApiConfig(String config) {
        getSettingsCache().putBaseValue("api_config", config);
    }

    public static UMShareAPI getShareApi(Activity activity) {
        return UMShareAPI.get(activity);
    }

    public static SharedPrefsCache getSettingsCache() {
        return SharedPrefsCache.getInstance(appContext);
    }

    public static SharedPrefsCache getCourseCache() {
        // getCourseCache and getPrefsManager both return the same SharedPrefsCache as
        // getSettingsCache, so their keys share one namespace.
        return getSettingsCache();
    }

    public static SharedPrefsCache getPrefsManager() {
        return getSettingsCache();
    }

    public static PreferenceStore getPreferenceStore() {
        return PreferenceStore.getInstance(appContext);
    }

    public static PreferenceStore getInstance() {
        // Despite its name, this returns the PreferenceStore singleton, not a Session.
        return getPreferenceStore();
    }

    public static Gson getGson() {
        return gson;
    }

    public static String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    /** 环球跑城市列表, 取自 assets/circuit_cities.json, cityCode 从 1 开始依次排列 */
    public static ArrayList<CircuitCity> getCircuitCities() {
        // Loaded lazily once and then reused from the field.
        if (circuitCities == null) {
            // try-with-resources closes the reader even when parsing fails.
            try (InputStreamReader reader = new InputStreamReader(appContext.getAssets().open("circuit_cities.json"), "UTF-8")) {
                circuitCities = gson.fromJson(reader, new TypeToken<ArrayList<CircuitCity>>() {
                }.getType());
            } catch (Exception e) {
                Logger.logException(e);
                // On failure the field stays null, so a later call tries the asset again; callers
                // get a fresh empty list each time.
                return new ArrayList<CircuitCity>();
            }
        }
        return circuitCities;
    }

    public static void setRunIsWorld(boolean isWorld) {
        runIsWorld = isWorld;
    }
}
