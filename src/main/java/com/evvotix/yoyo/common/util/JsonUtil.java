/*
 * Reads typed values out of an org.json object without throwing: each getter checks that the key
 * is present, logs any conversion failure and falls back to a default such as 0, false or null.
 * The string reader is the basis for the float and default-string readers. The errno helpers
 * follow the response convention in which an integer errno of 0 marks success and errmsg carries
 * the error text.
 */
package com.evvotix.yoyo.common.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static final int getInt(JSONObject jSONObject, String str) {
        return getIntOrDefault(jSONObject, str, 0);
    }

    public static final float getFloat(JSONObject jSONObject, String str, float f) {
        // Parses through the string reader, so numeric and quoted values both work. A value that
        // fails to parse, including one read back as null, falls back to its integer form or 0,
        // which replaces the caller's default.
        if (jSONObject.has(str)) {
            try {
                f = Float.parseFloat(getString(jSONObject, str));
            } catch (Exception e) {
                e.printStackTrace();
                f = getIntOrDefault(jSONObject, str, 0);
            }
        }
        return f;
    }

    public static final long getLong(JSONObject jSONObject, String str) {
        long j = 0;
        if (jSONObject.has(str)) {
            try {
                j = jSONObject.getLong(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return j;
    }

    public static final boolean getBoolean(JSONObject jSONObject, String str) {
        boolean z = false;
        if (jSONObject.has(str)) {
            try {
                z = jSONObject.getBoolean(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    public static final int getIntOrDefault(JSONObject jSONObject, String str, int i) {
        if (jSONObject.has(str)) {
            try {
                i = jSONObject.getInt(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    public static final String getString(JSONObject jSONObject, String str) {
        String str2 = null;
        if (jSONObject.has(str)) {
            String str3 = null;
            try {
                str3 = jSONObject.getString(str);
                // A value whose text is exactly null is reported as absent, the same as a missing
                // key.
                if (!(str3 == null || !str3.equals("null"))) {
                    return str2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            str2 = str3;
        }
        return str2;
    }

    public static final String getStringOrDefault(JSONObject jSONObject, String str, String str2) {
        if (jSONObject != null) {
            String string = getString(jSONObject, str);
            // Empty text also counts as absent, so both a missing key and "" yield the default.
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return str2;
    }

    public static String getErrorMessage(JSONObject jSONObject) {
        return getStringOrDefault(jSONObject, "errmsg", "请求出错");
    }

    public static boolean isSuccess(JSONObject jSONObject) {
        // A missing or unreadable errno maps to -1, so only an explicit 0 counts as success.
        return getErrnoOrDefault(jSONObject, -1) == 0;
    }

    public static final int getErrno(JSONObject jSONObject) {
        return getIntOrDefault(jSONObject, "errno", -1);
    }

    public static final int getErrnoOrDefault(JSONObject jSONObject, int i) {
        return getIntOrDefault(jSONObject, "errno", i);
    }
}
