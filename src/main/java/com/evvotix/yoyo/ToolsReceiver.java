/*
 * Dispatches three broadcast actions. Logout calls logoutQuietly, and a login broadcast marks the
 * session logged in and stores its token. System connectivity changes are re-sent as the app-local
 * NETWORK_CHANGED broadcast.
 */
package com.evvotix.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;

public class ToolsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action would make the String switch throw, so it becomes "" and falls to default.
        String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
        switch (action) {
            case "com.evvotix.yoyo.action.LOGOUT":
                CommonUtils.logoutQuietly();
                break;
            case "com.evvotix.yoyo.action.LOGINED":
                try {
                    // The state is set to 1 before the token is read. With no extras, the
                    // NullPointerException is logged and the session stays logged in without a new
                    // token.
                    Session.setLoginState(1);
                    Session.setToken(intent.getExtras().getString("token"));
                } catch (NullPointerException e) {
                    Logger.logException(e);
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evvotix.yoyo.action.NETWORK_CHANGED"));
                break;
            default:
                break;
        }
    }

}
