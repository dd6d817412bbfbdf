/*
 * Lazily created single factory whose methods build GsonRequest objects for GET or POST,
 * optionally with a JSON body, a response Type and an HttpCallback. It only builds requests;
 * callers must queue them.
 */
package com.evvotix.yoyo.common.util.http;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.evvotix.yoyo.common.util.Logger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class RequestFactory {
  private static RequestFactory instance;

  public static RequestFactory getInstance() {
    if (instance == null) {
      instance = new RequestFactory();
    }
    return instance;
  }

  /**
   * An Activity context lets a 401 envelope code trigger the logout path in GsonRequest.
   */
  public <K> GsonRequest createRequest(Activity act, int method,
                                       String url, Type type, HttpCallback<K> callback) {
    GsonRequest request = new GsonRequest(act, method, url, type, callback);
    return request;
  }
  
  /**
   * With no type and no callback, the envelope is still parsed, but nothing is delivered because
   * the listener is null.
   */
  public <K> GsonRequest createGetRequest(Context context, String url) {
    return new GsonRequest(context, url, null, null);
  }

    public <K> GsonRequest createGetRequest(Context context, String url, HttpCallback<K> callback) {
        return new GsonRequest(context, url, null, callback);
    }

  public <K> GsonRequest createGetRequest(Context context, String url, Type type,
                                          HttpCallback<K> callback) {
    return new GsonRequest(context, url, type, callback);
  }

  /**
   * The only overload that sends a body; it also logs the URL.
   */
  public <K> GsonRequest createPostRequest(Context context, String url,
                                           JSONObject jsonRequest, Type type, HttpCallback<K> callback) {

      Logger.debug("URL --------- ", url);
      return new GsonRequest(context, Request.Method.POST, url, jsonRequest, type,
                        callback);
  }

    public <K> GsonRequest createPostRequest(Context context, String url,
                                             HttpCallback<K> callback) {
        // Passes null as the Type, so this is a POST with no body whose callback receives the
        // whole envelope JsonObject.
        return new GsonRequest(context, Request.Method.POST, url, null,
                callback);
    }

    public <K> GsonRequest createPostRequest(Context context, String url, Type type,
                                             HttpCallback<K> callback) {
        return new GsonRequest(context, Request.Method.POST, url, type,
                callback);
    }
}
