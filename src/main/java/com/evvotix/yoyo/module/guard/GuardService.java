/*
 * A background service that handles a stored exception record each time it is created and each
 * time an app-crash broadcast arrives. It reads the record from Session, and for a crash that
 * happened while running it posts a leave notice to the server. It then clears the record. The
 * crash receiver is registered in onCreate and unregistered in onDestroy, which also starts the
 * service again. onStartCommand asks the system to recreate the service after it is killed, and
 * binding is refused.
 */
package com.evvotix.yoyo.module.guard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.YoYoExceptionData;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.umeng.socialize.utils.f;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardService extends Service {
  private static final String TAG = "GuardService";
  /**
   * A single receiver per service instance, paired between onCreate and onDestroy.
   */
  private CrashReceiver crashReceiver = new CrashReceiver();

  public GuardService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding throws, so the service can only be started with startService.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * The body carries the recipient under "to", merged with the shared request parameters before it
   * is posted to notifyPtnLeave; the response is only logged.
   */
  private static void sendLeaveNotice(String fromUser, String toUser){
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("to", toUser);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JsonPostRequest request = new JsonPostRequest(
        Request.Method.POST,
        AppSettings.API_URL + "/Runner/notifyPtnLeave",
        CommonUtils.addCommonParams(jsonObject),
        new com.android.volley.Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject res) {
            try {
              Logger.info(TAG, res.toString());
              res.optInt("errno");

            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new com.android.volley.Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError e) {
        Logger.logException(e);
      }
    });
    GlobalApplication.getInstance().addToRequestQueue(request, TAG);

  }

  private static void sendLeaveNoticeFor(JSONObject data) {
    // optString returns an empty string for a missing key, so a record without these fields still
    // sends a request.
    String fromUser = data.optString("fromUser");
    String toUser = data.optString("toUser");

    sendLeaveNotice(fromUser, toUser);
  }

  private static YoYoExceptionData loadExceptionData() {
    return new YoYoExceptionData(Session.getInstance().getString("SYS_EXCEPTION_DATA_TAG"));
  }

  private static void clearExceptionData() {
    // Overwritten so the same record is not handled again on the next start or broadcast.
    Session.getInstance().putString("SYS_EXCEPTION_DATA_TAG", "");
  }

  private static void dealExceptionData() {

    YoYoExceptionData exceptionData = loadExceptionData();
    Logger.info(TAG, "dealExceptionData:" + exceptionData.toString());
    if (exceptionData != null) {
      // Only crash_when_running sends a notice; records of any other type are just cleared.
      switch (exceptionData.type) {
        case crash_when_running:
          sendLeaveNoticeFor(exceptionData.data);
          break;
      }
    }
    // Runs whatever the type, so each stored record is handled at most once.
    clearExceptionData();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    f.b("time_test", System.currentTimeMillis() + "__GuardService——CREATE_START__" + "\n");

    // Runs before the receiver is registered, so a record left by an earlier process is handled at
    // startup.
    dealExceptionData();

    Logger.info(TAG, "onCreate");


    crashReceiver.register(this);

    f.b("time_test", System.currentTimeMillis() + "__GuardService——CREATE_END__" + "\n");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (crashReceiver != null) {
      crashReceiver.unregister(this);
    }
    // Start the service again once it is destroyed
    Intent intent = new Intent(this, GuardService.class);
    startService(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if its process is killed.
    return START_STICKY;
  }

  private static class CrashReceiver extends BroadcastReceiver {
    public void register(Context context) {
      IntentFilter intentFilter = new IntentFilter();

      // The same action string is matched in onReceive.
      intentFilter.addAction("com.evvotix.yoyo.action.APP_CRASHED");

      context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
      try {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is swallowed so a second unregister has no effect.
        context.unregisterReceiver(this);
      } catch (IllegalArgumentException e) {
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // A null or empty action becomes "", so the equals check below never runs on null.
      String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();

      if (action.equals("com.evvotix.yoyo.action.APP_CRASHED")) {
        GuardService.dealExceptionData();
      }
    }
  }
}
