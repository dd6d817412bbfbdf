/*
 * Static holder for app-wide settings: the server address, screen size, storage directories and
 * the user's profile fields. Profile values are stored as strings through SharedPrefsCache, and
 * numeric ones are converted on the way in and out. init must run before any other method, because
 * every accessor reads the static application context it stores.
 */
package com.evvotix.yoyo;

import android.content.Context;

import com.evvotix.yoyo.common.util.ChannelUtil;
import com.evvotix.yoyo.common.util.SharedPrefsCache;

import java.io.File;

/**
 * 全局设置: 服务器地址、屏幕尺寸、目录，以及保存在 SharedPreferences 中的用户资料
 */
public class AppSettings {

    /** 服务器地址，init 时取自资源 server_base_url，系统属性 yoyo.server 可覆盖；不带结尾的 "/" */
    public static String baseUrlString;
    /**
     * All five address fields receive the same value in init and stay in step only because nothing
     * shown assigns them separately.
     */
    public static String baseUrl;
    public static String API_URL;
    public static String BASE_URL;
    public static String HOST;

    public static boolean testFlagD = false;
    public static boolean testMode = false;

    private static Context app;

    public static void init(GlobalApplication application) {
        app = application;
        // The system property wins when set; otherwise the string resource is used as the default.
        String url = System.getProperty("yoyo.server", application.getString(R.string.server_base_url));
        baseUrlString = baseUrl = API_URL = BASE_URL = HOST = url;
    }

    /**
     * Every profile getter and setter goes through these two helpers, so all keys share the one
     * SharedPrefsCache instance tied to the application context.
     */
    private static String get(String key, String defValue) {
        return SharedPrefsCache.getInstance(app).getBaseString(key, defValue);
    }

    private static void put(String key, String value) {
        SharedPrefsCache.getInstance(app).putBaseValue(key, value);
    }

    public static int getScreenWidth() {
        return app.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return app.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Orientation-independent: a 1080x1920 screen gives 1920 in portrait and in landscape.
     */
    public static int getScreenLongSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static String getUserId() {
        return get("uid", "");
    }

    public static void setUserId(String uid) {
        put("uid", uid);
    }

    public static String getNickName() {
        return get("nick", "");
    }

    public static void setNickName(String nick) {
        put("nick", nick);
    }

    public static String getAvatar() {
        return get("avatar", "");
    }

    public static void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    /** 1 男, 2 女, 0 未设置 */
    public static int getGender() {
        // The default "0" means an unset gender parses to 0; a stored value that is not an integer
        // makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(get("gender", "0"));
    }

    public static void setGender(int gender) {
        put("gender", String.valueOf(gender));
    }

    /** yyyy-MM-dd */
    public static String getBirthday() {
        return get("birthday", "");
    }

    public static void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    /** 厘米, 0 未设置 */
    public static int getHeight() {
        // Same string-to-int path as gender, so only values written by setHeight are expected
        // here.
        return Integer.parseInt(get("height", "0"));
    }

    public static void setHeight(int height) {
        put("height", String.valueOf(height));
    }

    /** 公斤, 如 "60.5"; "0" 未设置 */
    public static String getWeight() {
        // Kept as a string so fractional weights such as "60.5" survive without float conversion.
        return get("weight", "0");
    }

    public static void setWeight(String weight) {
        put("weight", weight);
    }

    public static String getPushId() {
        return get("pushid", "");
    }

    /** 未能提交的跑步数据(JSON) */
    public static String getNoSubmitRunData() {
        return get("no_submit_run_data", "");
    }

    public static void setNoSubmitRunData(String json) {
        put("no_submit_run_data", json);
    }

    /**
     * Writes the same "no_submit_run_data" key as setNoSubmitRunData, so any earlier unsent record
     * is replaced, not appended.
     */
    public static void saveUnsentRecord(String json) {
        setNoSubmitRunData(json);
    }

    public static String getFoodSearchCache() {
        return get("food_search_cache", "");
    }

    public static void setFoodSearchCache(String cache) {
        put("food_search_cache", cache);
    }

    /** 应用版本名 */
    public static String getVersionName() {
        // BuildConfig is filled in at build time, so this never reads preferences.
        return BuildConfig.VERSION_NAME;
    }

    /** 渠道号 */
    public static String getChannel() {
        return ChannelUtil.getChannel(app);
    }

    public static String getDataDirPath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getApplicationInfo().dataDir + File.separator;
    }

    public static String getAppDataDir() {
        return getDataDirPath(app);
    }

    public static String getInternalRootDir() {
        return app.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getExternalRootDir() {
        File dir = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; internal files
        // then serve as the root, so the result is never null.
        return (dir != null ? dir : app.getFilesDir()).getAbsolutePath() + File.separator;
    }
}
