/*
 * Static helpers whose only shared field is one random generator. Request signing and login state
 * go through Session. addCommonParams signs with the session token and app secret, and isLoggedIn
 * tests that token. logout and handleSessionError both end in logoutQuietly, which empties it.
 * Device checks query Android system services on each call. The run figures combine raw distance,
 * time and steps with body height and weight from AppSettings. Most time formatters end in
 * formatMinuteSecond or secondsToClock.
 */
package com.evvotix.yoyo.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.ActionCallback;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.request.BaseApi;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.c.c;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 通用工具: 请求公共参数、登录状态、网络与设备检查、键盘、跑步数据的计算与格式化
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * Shared generator for the sk value in addCommonParams.
     */
    private static final Random random = new Random();

    /**
     * The suffix is appended as it is by appendImageSuffix.
     */
    public enum ImageSize {
        small("@180h_180w_1c_2o");

        final String suffix;

        ImageSize(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * Adds the signed common fields (os, token, t, sk, v, sign, chn) the same way PhotoUploader
     * signs its uploads. A null object gives a new one.
     */
    public static JSONObject addCommonParams(JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }
        String token = Session.getToken();
        // sk is a six-digit random number from 100000 to 999998.
        String sk = "" + (random.nextInt(899999) + 100000);
        // t is the current time in whole seconds.
        String t = "" + System.currentTimeMillis() / 1000;
        String v = AppSettings.getVersionName();
        try {
            // sign is the MD5 of the fields as key-value text in key order os, sk, t, token, v,
            // followed by the app secret. chn is added but left out of the signature.
            params.put("os", "android").put("token", token).put("t", t).put("sk", sk).put("v", v)
                    .put("sign", Md5Utils.md5("osandroid" + "sk" + sk + "t" + t + "token" + token + "v" + v + Session.getAppSecret()))
                    .put("chn", AppSettings.getChannel());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return params;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 wifi, 2 mobile (0 when mobile is not to be counted).
     */
    public static int getNetworkType(Context context, boolean countMobile) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi counts as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return countMobile ? 2 : 0;
    }

    /** 已登录 */
    public static boolean isLoggedIn() {
        // logoutQuietly sets the token to an empty string, which makes this false.
        return !TextUtils.isEmpty(Session.getToken());
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dp * GlobalApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** px on the 750 px wide design, scaled to the screen width. */
    public static int scaleWidth(int px) {
        // Multiplying before dividing keeps integer precision: 100 px on a 1080 px wide screen
        // gives 144.
        return px * AppSettings.getScreenWidth() / 750;
    }

    /** 聊天账号的密码 */
    public static String getSign(String uid) {
        // MD5 of the uid followed by the app secret.
        return Md5Utils.md5(uid + Session.getAppSecret());
    }

    /**
     * False when the reply says the login expired: the local login is cleared and the login
     * screen opened. True otherwise.
     */
    public static boolean handleSessionError(Context context, JSONObject response) {
        // Any other errno, errors included, returns true and changes nothing.
        if (JsonUtil.getErrno(response) != BaseApi.loginExpiredCode) {
            return true;
        }
        logoutQuietly();
        ToastNavigator.checkLogin(context);
        return false;
    }

    /** Logs out on the server, then clears the local login and calls back, whatever the reply. */
    public static void logout(final ActionCallback callback) {
        final Response.Listener<JSONObject> done = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logoutQuietly();
                callback.invoke();
            }
        };
        new YoyoApi(GlobalApplication.getInstance(), done, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request takes the same path with a null reply, so the local logout and
                // the callback happen either way.
                done.onResponse(null);
            }
        }).logout();
    }

    public static void logoutQuietly() {
        Session.setToken("");
        Session.setLoginState(0);
    }

    public static void shareLink(Activity activity, String content, String title, String url, UMImage image) {
        // Opens the share panel limited to five share targets, each given the same title, text,
        // link and image.
        new ShareAction(activity).setDisplayList(c.WEIXIN, c.WEIXIN_CIRCLE, c.QQ, c.QZONE, c.SINA)
                .withTitle(title).withText(content).withTargetUrl(url).withMedia(image).open();
    }

    public static void logUmengEvent(Context context, String eventId) {
        Logger.info(TAG, "event " + eventId);
    }

    public static void logUmengEvent(Context context, String eventId, Map map) {
        // Writes the id and the map's text form to the info log.
        Logger.info(TAG, "event " + eventId + " " + map);
    }

    public static void logUmengPage(Context context, String page) {
        Logger.info(TAG, "page " + page);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing happens.
        if (focus != null) {
            hideKeyboardView(focus);
        }
    }

    public static void hideKeyboardView(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isGpsEnabled(Context context) {
        // Checks only the GPS provider, not network-based location.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isMiui() {
        // Judged only by the manufacturer string, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isKeyguardLocked(Activity activity) {
        return ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    public static boolean isAppInForeground(Activity activity) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this app's own process by package name. The app counts as foreground only
                // at foreground importance; the result is false if the process is not listed.
                if (process.processName.equals(activity.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isTopActivity(Activity activity, String className) {
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // Compares the full class name of the top activity in the most recent task.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** Pace in seconds per km between two km points. */
    public static double calculatePace(Position next, Position current) {
        double km = (Double.parseDouble(next.metre) - Double.parseDouble(current.metre)) / 1000;
        // A non-positive distance gives 0 instead of dividing by it. Example: from 1000 m at 300 s
        // to 2000 m at 630 s, the pace is 330.
        return km > 0 ? (next.second - current.second) / km : 0;
    }

    /** Distance in metres for a step count, from a stride of 0.45 x body height. */
    public static float stepsToMetres(int steps) {
        int height = AppSettings.getHeight();
        // 0.0045 is the 0.45 stride factor divided by 100, so height is read in centimetres. A
        // height of 0 or less falls back to 170, so 1000 steps give 765 m.
        return steps * (height > 0 ? height : 170) * 0.0045f;
    }

    /** Kilocalories for a distance in metres: weight (kg) x km x 1.036. */
    public static int calcCalories(double metre) {
        String weight = AppSettings.getWeight();
        // An empty weight gives 0. The result is truncated: 60 kg over 5000 m gives 60 * 5 * 1.036
        // = 310.8, so 310.
        return (int) ((TextUtils.isEmpty(weight) ? 0 : Float.parseFloat(weight)) * metre / 1000 * 1.036);
    }

    /** Pace as 06'00'' from a distance in km and a time in seconds. */
    public static String formatPace(double km, double seconds) {
        // Seconds per km are truncated before formatting: 5 km in 1650 s gives 330, shown as
        // 05'30''.
        return km > 0 ? formatMinuteSecond("" + (int) (seconds / km)) : "00'00''";
    }

    /** Seconds as 06'05''. */
    public static String formatMinuteSecond(String seconds) {
        // Fractional seconds are dropped and minutes are not capped, so 3725 gives 62'05''. Text
        // that is not a number throws NumberFormatException.
        int s = (int) Double.parseDouble(seconds);
        return String.format(Locale.US, "%02d'%02d''", s / 60, s % 60);
    }

    /** Seconds as 01:02:03, or 02:03 without hours. */
    public static String secondsToClock(String seconds, boolean withHours) {
        long s = (long) Double.parseDouble(seconds);
        // 3723 gives 01:02:03 with hours. Without hours it gives 62:03, because minutes are then
        // not reduced modulo 60.
        return withHours ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String toClockText(String seconds) {
        return secondsToClock(seconds, true);
    }

    public static String formatTime(double seconds) {
        // The double goes through its text form and is truncated, so 59.9 becomes 00:00:59.
        return secondsToClock("" + seconds, true);
    }

    public static String formatDuration(long millis) {
        // Milliseconds are cut to whole seconds first, so 61999 gives 00:01:01.
        return secondsToClock("" + millis / 1000, true);
    }

    public static String formatTimestamp(String millis) {
        // millis must be plain digits. The date is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /** Metres as km with two decimals. */
    public static String formatKm(float metre) {
        // Two decimals in the default locale's format: 1234 m gives 1.23.
        return new DecimalFormat("0.00").format(metre / 1000);
    }

    /** At most two decimals, trailing zeros dropped: "10.0" gives "10", "2.50" gives "2.5". */
    public static String formatDecimal(String number) {
        return new DecimalFormat("0.##").format(Double.parseDouble(number));
    }

    /**
     * Route colour for a segment pace against the average pace: green when much faster, yellow at
     * the average, red when much slower.
     */
    public static int getRatioColor(int pace, int averPace) {
        float ratio = averPace > 0 ? (float) pace / averPace : 1f;
        // Hue falls linearly from 120 (green) at half the average pace, through 60 (yellow) at the
        // average, to 0 (red) at 1.5 times it. Example: 360 against 300 is a ratio of 1.2, giving
        // hue 36. An average of 0 gives yellow.
        float hue = Math.max(0f, Math.min(120f, 120f * (1.5f - ratio)));
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    /** Display width: a character outside ASCII counts 2. */
    public static int getDisplayWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units, so "a中" gives 3. A character outside the basic plane is two
            // units, so it gives 4.
            width += text.charAt(i) < 128 ? 1 : 2;
        }
        return width;
    }

    public static String appendImageSuffix(String url, ImageSize size) {
        // Plain concatenation, with no check of how the URL already ends.
        return url + size.suffix;
    }
}
