/*
 * Stores the message-reminder switch in its own private preferences file; it is on until turned
 * off.
 */
package com.evvotix.yoyo.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息提醒开关, 默认打开
 */
public class MessageSettings {

    private static final String KEY_MESSAGE_ON = "message_on";
    private final SharedPreferences prefs;

    public MessageSettings(Context context) {
        prefs = context.getSharedPreferences("message_settings", Context.MODE_PRIVATE);
    }

    public boolean isMessageOn() {
        // True is the default, so a fresh install reports reminders on.
        return prefs.getBoolean(KEY_MESSAGE_ON, true);
    }

    public void setMessageOn(boolean on) {
        // commit writes synchronously, so the new value is stored before the call returns.
        prefs.edit().putBoolean(KEY_MESSAGE_ON, on).commit();
    }
}
