/*
 * Sends JSON requests through the application-wide Volley queue and routes their results back to
 * the caller. Each instance wraps the caller's success and error listeners once, in the
 * constructor. get and post add the common parameters, join the path onto the configured base URL,
 * build the request through createRequest and enqueue it under a tag. The wrappers hide the
 * loading indicator of a BaseACCompat host. On success, a response whose errno equals
 * loginExpiredCode is also handed to that host's onLoginExpired.
 */
package com.evvotix.yoyo.common.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONObject;

public class BaseApi {

  public final static String DEFAULT_TAG = "HttpClient";
  public static int retryCount = 0;
  /**
   * Shared by every instance because it is static; the response wrapper compares each errno read
   * by JsonUtil against it.
   */
  public static int loginExpiredCode = -18;

  private Response.ErrorListener errorListener;
  private Response.Listener<JSONObject> responseListener;
  public Context context;

  public BaseApi(@NonNull Context context) {
    this(context, false, null, null);
  }

  public BaseApi(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener) {
    this(context, false, responseListener, null);
  }

  public BaseApi(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener, @Nullable Response.ErrorListener errorListener) {
    this(context, false, responseListener, errorListener);
  }

  /**
   * The other constructors all funnel here with showErrorMessage false, so only this overload can
   * turn on the error toast.
   */
  public BaseApi(@NonNull final Context context, final boolean showErrorMessage, @Nullable final Response.Listener<JSONObject> responseListener, @Nullable final Response.ErrorListener errorListener) {
    this.context = context;

    // The wrappers read the constructor's context argument rather than the public field, so
    // reassigning the field later does not redirect callbacks, though getTag does follow the
    // field.
    this.errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A null context drops the error entirely: no toast, no loading reset and no call to the
        // caller's listener.
        if (context == null) return;
        if (context != null && showErrorMessage) {
          ToastNavigator.showMessage(context, VolleyErrors.getErrorMessage(error));
        }
        if (context instanceof BaseACCompat) {
          ((BaseACCompat) context).hideLoading();
        }
        if (errorListener != null && context != null) {
          errorListener.onErrorResponse(error);
        }
      }
    };

    this.responseListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        if (context == null) return;
        if (context instanceof BaseACCompat) {
          ((BaseACCompat) context).hideLoading();
        }
        // The login-expired check sits inside this branch, so it runs only when the caller
        // supplied a listener, and only after that listener has seen the response.
        if (responseListener != null && context != null) {
          responseListener.onResponse(jsonObject);
          int errCode = JsonUtil.getErrno(jsonObject);
          if (loginExpiredCode == errCode && context instanceof BaseACCompat) {
            ((BaseACCompat) context).onLoginExpired();
          }
        }
      }
    };
  }


  /**
   * Every request, GET or POST, is built as a JsonPostRequest that carries the wrapped listeners
   * rather than the caller's own; being public, this is the place to change how requests are
   * constructed.
   */
  public JsonObjectRequest createRequest(int method, String endPoint, JSONObject postData) {

    return new JsonPostRequest(method, endPoint, postData, responseListener, errorListener);
  }

  public void get(String url, JSONObject postData) {
    get(url, postData, getTag());
  }

  public void get(String url, JSONObject postData, String tag) {
    CommonUtils.addCommonParams(postData);
    JsonObjectRequest jsObjRequest
            = createRequest(Request.Method.GET, buildUrl(url), postData);
    GlobalApplication.getInstance().addToRequestQueue(jsObjRequest, tag);
  }

  public void post(String url, JSONObject postData) {
    post(url, postData, getTag());
  }

  public void post(String url, JSONObject postData, String tag) {
    // always add common parameters.
    postData = CommonUtils.addCommonParams(postData);
    JsonObjectRequest jsObjRequest
            = createRequest(Request.Method.POST, buildUrl(url), postData);
    GlobalApplication.getInstance().addToRequestQueue(jsObjRequest, tag);
  }

  /**
   * return the class name this api exists if activity exists otherwise "HttpClient"
   */
  public String getTag() {
    if (context != null && context instanceof BaseAC) {
      return ((BaseAC) context).getClass().getSimpleName();
    }
    return DEFAULT_TAG;
  }

  public String buildUrl(String path) {
    // Plain concatenation with no separator, which is why the paths passed in here start with "/".
    return AppSettings.baseUrlString + path;
  }

  /**
   * The body passed on is null, so what is sent is whatever CommonUtils.addCommonParams returns
   * for null.
   */
  public void postWithoutBody(String url) {
    post(url, null, getTag());
  }

}
