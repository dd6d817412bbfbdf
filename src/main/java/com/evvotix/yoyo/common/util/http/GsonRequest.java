/*
 * Volley request that sends an optional JSON body with the session cookie and turns a JSON
 * envelope reply into callback results. On the network side, parseNetworkResponse stores the
 * reply's session cookie and decodes the body into a String, gunzipping it first when it starts
 * with the gzip magic bytes. deliverResponse then parses that String and reads the envelope's
 * "code" field. A 200 code converts "data" with Gson; any other code is mapped to an error
 * message. Results are wrapped in SuccessDelivery or ErrorDelivery and run through
 * MainThreadPoster, so the HttpCallback gets them on the main thread when it asks for that.
 */
package com.evvotix.yoyo.common.util.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class GsonRequest extends Request {
  protected static final String CHARSET = "utf-8";
  private static final String JSON_CONTENT_TYPE = String.format(
          "application/json; charset=%s", CHARSET);
  /**
   * When null, parseData hands callbacks the whole envelope JsonObject instead of a converted
   * "data" object.
   */
  private final Type responseType;
  /**
   * JSON text of the body, or null to send no body.
   */
  private final String requestBody;
  /**
   * Read only by getErrorMessage for code 401, and acted on only when it is an Activity.
   */
  private Context context;
  private HttpCallback listener;

  public GsonRequest(Context context, int method, String url, Type type,
                     HttpCallback callback) {
    super(method, url, callback);
    this.context = context;
    responseType = type;
    listener = callback;
    requestBody = null;
  }

  public GsonRequest(Context context, int method, String url,
                     JSONObject jsonRequest, Type type, HttpCallback callback) {
    super(method, url, callback);
    this.context = context;
    responseType = type;
    listener = callback;
    requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
  }

  public GsonRequest(Context context, String url, Type type,
                     HttpCallback callback) {
    this(context, Method.GET, url, type, callback);
  }



    /**
     * Joins two bytes into an int: the first byte is shifted left 8 and the second is masked to
     * 0..255. For example, 0x1f and 0x8b give 0x1f00 | 0x8b = 0x1f8b.
     */
    private int readUnsignedShort(byte[] head) {
        byte highByte = head[0];
        byte lowByte = head[1];
        return (highByte << 8 | lowByte & 0xFF);
    }

    /**
     * responseCode is the envelope's "code" field, not the HTTP status.
     */
    private String getErrorMessage(int responseCode, JsonObject jsonResponse) {

        String errorMessage = "";
        switch (responseCode) {
            case 401:
                errorMessage = "您的账号已在其他设备登录,若要在此设备继续使用,请重新登录";

                // Only an Activity context triggers logout. The session is cleared quietly, and
                // the LOGOUT intent is sent both locally and as a system broadcast, so receivers
                // registered either way hear it.
                if (context != null && context instanceof Activity) {
                    CommonUtils.logoutQuietly();

                    Intent logoutIntent = new Intent("com.evvotix.yoyo.action.LOGOUT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);
                    context.sendBroadcast(logoutIntent);
                }
                break;

            case 400:
                errorMessage = "请求参数错误";
                break;
            case 404:
                errorMessage = "请求的资源不存在";
                break;
            default:
                // Other codes use the server's "error" string. If that field is missing, get
                // returns null, and the resulting exception is caught in deliverJsonResponse and
                // becomes a ParseError.
                errorMessage = jsonResponse.get("error").getAsString();
                break;
        }
        return errorMessage;
    }

    /**
     * Needs at least two bytes: a shorter array throws before the try, and parseNetworkResponse
     * turns that into a ParseError. Read errors are printed, and the text read so far is returned.
     */
    private String decodeBody(byte[] rawBytes) {
        boolean contentTypeGzip = true;
        byte[] head = new byte[2];
        head[0] = rawBytes[0];
        head[1] = rawBytes[1];

        int headCode = this.readUnsignedShort(head);
        // gzip streams start with the bytes 0x1f 0x8b
        if (headCode == 0x1f8b) {
            contentTypeGzip = true;
        } else {
            contentTypeGzip = false;
        }
        InputStream inputStream;
        StringBuilder output = new StringBuilder();
        try {
            inputStream = new ByteArrayInputStream(rawBytes);

            if (contentTypeGzip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // readLine drops line breaks, so the lines are joined without newlines. The reader
            // uses the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 1000);
            String line = br.readLine();
            while (line != null) {
                output.append(line);
                line = br.readLine();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output.toString();
    }

  public JsonObject parseJsonObject(String jsonStr) throws JsonSyntaxException {
    JsonParser jsonParser = new JsonParser();
    JsonObject jsonResponse = jsonParser.parse(jsonStr).getAsJsonObject();
    return jsonResponse;
  }

  /**
   * With a type set, "data" must be a JSON object; anything else throws, and deliverJsonResponse
   * reports that as a ParseError.
   */
  public Object parseData(JsonObject jsonResponse, Type type) throws JsonSyntaxException {
    if (type != null) {
      return Session.getGson().fromJson(jsonResponse.getAsJsonObject("data"), type);
    } else {
      return jsonResponse;
    }
  }

  protected void deliverJsonResponse(String response) {
    try {
      // Parsing, reading "code" and building the result all happen inside the try, so any failure
      // ends in deliverError rather than leaving the callback unanswered.
      JsonObject jsonResponse = parseJsonObject(response);
      int responseCode = jsonResponse.get("code").getAsInt();

      if (responseCode == 200) {
        Object obj = parseData(jsonResponse, responseType);

        if (listener != null) {
          // Copying the request's cancel flag into the callback makes the callback drop the result
          // when the request was cancelled.
          listener.setCanceled(isCanceled());
          boolean isRunOnMainThread = listener.isRunOnMainThread();
          // The delivery is posted to the main looper only when the callback wants the main thread
          // and this thread is not it; otherwise it runs inline.
          MainThreadPoster.runMaybeOnMainThread(
                          new SuccessDelivery(listener, obj, getParams()),
                          isRunOnMainThread);
        }
      } else {
        String errorMessage = getErrorMessage(responseCode, jsonResponse);
        VolleyError error = new VolleyError(errorMessage);

        if (listener != null) {
          listener.setCanceled(isCanceled());
          boolean isRunOnMainThread = listener.isRunOnMainThread();
          // fromServer is true here, so the envelope's message reaches the callback unchanged.
          MainThreadPoster.runMaybeOnMainThread(new ErrorDelivery(listener, error, true),
                  isRunOnMainThread);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      deliverError(new ParseError(e));
    }
  }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
          listener.setCanceled(isCanceled());
            boolean isRunOnMainThread = listener.isRunOnMainThread();
            // fromServer is false, so ErrorDelivery swaps in a VolleyErrors message when the error
            // carries no network response.
            MainThreadPoster.runMaybeOnMainThread(new ErrorDelivery(listener, error, false), isRunOnMainThread);
        }
    }

  @Override
  protected void deliverResponse(Object response) {
    // The cast holds because parseNetworkResponse always produces a String on success.
    String response1 = (String) response;
    deliverJsonResponse(response1);
  }

  @Override
  public byte[] getBody() {
    try {
      // The body is encoded as UTF-8 bytes; null means the request carries no body.
      return requestBody == null ? null : requestBody.getBytes(CHARSET);
    } catch (UnsupportedEncodingException uee) {
      VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
              requestBody, CHARSET);
      return null;
    }
  }

  @Override
  public String getBodyContentType() {
    return JSON_CONTENT_TYPE;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    // Volley's base getHeaders returns an immutable empty map, so it is replaced before any put.
    if (headers == null
            || headers.equals(Collections.emptyMap())) {
      headers = new HashMap<String, String>();
    }
    headers.put("Charset", "UTF-8");
    headers.put("Content-Type", "application/x-javascript");
    headers.put("Accept-Encoding", "gzip,deflate");

    // Attaches the stored session cookie, the counterpart of saveSessionCookie in
    // parseNetworkResponse.
    GlobalApplication.getInstance().addSessionCookie(headers);

    return headers;
  }

  @Override
  public byte[] getPostBody() {
    return getBody();
  }

  @Override
  public String getPostBodyContentType() {
    return getBodyContentType();
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    // The cookie is saved before decoding, so a reply that fails to parse still updates the
    // session.
    GlobalApplication.getInstance().saveSessionCookie(response.headers);
    try {
      Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
      // Any exception from cache-header parsing or decoding becomes a ParseError response.
      return Response.success(decodeBody(response.data), cacheEntry);
    } catch (Exception e) {
      return Response.error(new ParseError(e));
    }
  }

  /**
   * Carries an error to the callback. fromServer marks errors built from an envelope code, as
   * opposed to transport or parse failures.
   */
  class ErrorDelivery implements Runnable {
    final HttpCallback callback;
    final VolleyError error;
    final boolean fromServer;

    public ErrorDelivery(HttpCallback callback, VolleyError error, boolean fromServer) {
      this.callback = callback;
      this.error = error;
      this.fromServer = fromServer;
    }

    @Override
    public void run() {
      // Server-side errors pass through unchanged; transport and parse errors without a network
      // response get a message from VolleyErrors.
      if (callback != null) {
        if (fromServer) {
          callback.onErrorResponse(error);
        } else {
          NetworkResponse res = error.networkResponse;
          if(res==null){
            VolleyError newError = new VolleyError(VolleyErrors.getErrorMessage(error));
            callback.onErrorResponse(newError);
          }else{
            callback.onErrorResponse(error);
          }
        }
      }
    }
  }

  class SuccessDelivery implements Runnable {
    final HttpCallback callback;
    final Object data;
    final Map<String, String> params;

    public SuccessDelivery(HttpCallback callback, Object data, Map<String, String> params) {
      this.callback = callback;
      this.data = data;
      this.params = params;
    }

    @Override
    public void run() {
      if (callback != null) {
        try {
          // The request's own getParams() is passed. If getParams throws AuthFailureError, the
          // trace is printed and onResponse is not called.
          callback.onResponse(data, getParams());
        } catch (AuthFailureError e) {
          e.printStackTrace();
        }
      }
    }
  }
}
