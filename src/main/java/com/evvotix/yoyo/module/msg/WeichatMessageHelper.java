/*
 * Builds and edits the JSON extras carried by chat messages. getExtraInfo and parseExtraInfo read
 * the "ext_uinfo" string from an Intent into a JSONObject. buildExtraInfo creates one from a
 * recipient's avatar and nickname. Both add the current user's avatar and nickname from
 * AppSettings. The EMMessage methods each read the message's "weichat" attribute through
 * getWeichatJson, add one key, and write the whole object back, so earlier keys in that attribute
 * are kept.
 */
package com.evvotix.yoyo.module.msg;

import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.evvotix.yoyo.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class WeichatMessageHelper {

    public static JSONObject getExtraInfo(Intent intent) {
        // A null Intent gives null; a present Intent without the extra falls through to the
        // empty-input defaults in parseExtraInfo.
        if (intent == null) return null;
        return parseExtraInfo(intent.getStringExtra("ext_uinfo"));
    }

    public static JSONObject parseExtraInfo(String info) {
        JSONObject object = new JSONObject();
        try {
            // Empty or null input yields empty to_avatar and to_nick; otherwise the string is
            // parsed as the whole object.
            if (TextUtils.isEmpty(info)) {
                object.put("to_avatar", "");
                object.put("to_nick", "");
            } else {
                object = new JSONObject(info);
            }
            // Always set from AppSettings, overwriting any from_avatar or from_nick already in
            // info; if info fails to parse, these puts are skipped and an empty object is
            // returned.
            object.put("from_avatar", AppSettings.getAvatar());
            object.put("from_nick", AppSettings.getNickName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 构造extra info
     */
    public static JSONObject buildExtraInfo(String to_avatar, String to_nick) {
        JSONObject object = new JSONObject();
        try {
            object.put("to_avatar", to_avatar);
            object.put("to_nick", to_nick);
            object.put("from_avatar", AppSettings.getAvatar());
            object.put("from_nick", AppSettings.getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure, falls back to empty recipient fields with the current user's details.
            object = parseExtraInfo("");
        }
        return object;
    }

    /**
     * Stores a fixed visitor object under the "visitor" key of the message's "weichat" attribute,
     * keeping any keys already in it.
     */
    public static void attachVisitorInfo(EMMessage message) {
        JSONObject jo = getWeichatJson(message);
        JSONObject jvo;
        try {
            jvo = new JSONObject();
            jvo.put("userNickname", "测试用户");
            jvo.put("trueName", "张三");
            jvo.put("qq", "10000");
            jvo.put("phone", "13800000000");
            jvo.put("companyName", "环信");
            jvo.put("description", "我真是无语死了");
            jvo.put("email", "visitor@mail.example");

            jo.put("visitor", jvo);
            message.setAttribute("weichat", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setQueueName(EMMessage message, String queueName) {
        try {
            JSONObject jo = getWeichatJson(message);
            jo.put("queueName", queueName);
            message.setAttribute("weichat", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setAgentUsername(EMMessage message, String agentName) {
        try {
            JSONObject jo = getWeichatJson(message);
            jo.put("agentUsername", agentName);
            message.setAttribute("weichat", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored "weichat" string, or starts an empty object when the attribute is absent;
     * a string that fails to parse prints the stack trace and returns null.
     */
    private static JSONObject getWeichatJson(EMMessage message) {
        JSONObject jo = null;
        try {
            String weiChatStr = message.getStringAttribute("weichat", null);
            if (weiChatStr != null) {
                jo = new JSONObject(weiChatStr);
            } else {
                jo = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
