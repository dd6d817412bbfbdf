/*
 * Volley JsonObjectRequest that adds the session cookie and compression headers, stores cookies
 * from replies, and gunzips replies marked as gzip before parsing them into a JSONObject. The
 * constructor sets a retry policy that makes one attempt. parseNetworkResponse decodes the body,
 * logs the request and reply when AppSettings.testFlagD is set, and then either parses the decoded
 * text itself or falls back to JsonObjectRequest's parsing. Results reach the listener through
 * deliverJsonResponse.
 */
package com.evvotix.yoyo.common.util.http;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends JsonObjectRequest {

  public JsonPostRequest(int requestMethod, String requestUrl,
                         JSONObject requestJson, Response.Listener<JSONObject> listener,
                         Response.ErrorListener erroListener) {
    super(requestMethod, requestUrl, requestJson, listener, erroListener);
    // A 2500 ms timeout, 0 retries and a backoff multiplier of 1.0 mean one attempt with no retry.
    super.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
  }

    /**
     * Same byte join as in GsonRequest: 0x1f and 0x8b give 0x1f8b.
     */
    private int readUnsignedShort(byte[] head) {
        byte highByte = head[0];
        byte lowByte = head[1];
        return (highByte << 8 | lowByte & 0xFF);
    }

    /**
     * Gunzips only when the first two bytes are 0x1f 0x8b. A body shorter than two bytes throws
     * before the try; read errors are printed, and the text read so far is returned.
     */
    private String decodeBody(byte[] rawBytes) {
        boolean contentTypeGzip = true;
        byte[] head = new byte[2];
        head[0] = rawBytes[0];
        head[1] = rawBytes[1];

        int headCode = this.readUnsignedShort(head); // 取出第一个数据的字节码
        if (headCode == 0x1f8b) { // 判读是否是压缩字节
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

  /**
   * Single point through which every parsed JSONObject reaches the listener.
   */
  protected void deliverJsonResponse(JSONObject response) {
    super.deliverResponse(response);
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    deliverJsonResponse(response);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    // Volley's base map is immutable when empty, so a new HashMap replaces it before the puts.
    if (headers == null
            || headers.equals(Collections.emptyMap())) {
      headers = new HashMap<String, String>();
    }
    headers.put("Charset", "UTF-8");
    headers.put("Content-Type", "application/x-javascript");
    headers.put("Accept-Encoding", "gzip,deflate");

    GlobalApplication.getInstance().addSessionCookie(headers);

    return headers;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    GlobalApplication.getInstance().saveSessionCookie(response.headers);

    String encodingType = response.headers.get("Content-Encoding");
    // The body is decoded before the header is checked, so a body shorter than two bytes throws
    // out of this method even for replies that are not gzipped.
    String decodeResponse = decodeBody(response.data);
    
    if (AppSettings.testFlagD) {
        try {
          Log.w("SS_http", "|===========================================================---------------------------->");
          Log.w("SS_http", "|请求:" + getUrl());
          // getBody is null when the request has no JSON body. The resulting exception is caught
          // here, so debug logging cannot stop parsing.
          Log.w("SS_http", "|参数:" + decodeBody(getBody()));
          Log.w("SS_http", "|结果:" + decodeResponse);
          Log.w("SS_http", "|///////////////////////////////////////////////////////////---------------------------->");
          
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    
    // Only a Content-Encoding of "gzip", in any letter case, uses the decoded text. Invalid JSON
    // gives a ParseError without a cause.
    if (!TextUtils.isEmpty(encodingType) && encodingType.toLowerCase().equals("gzip")) {
        try {
            return Response.success(new JSONObject(decodeResponse), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError());
        }
    }

    // Other replies go to JsonObjectRequest, which parses the raw bytes as JSON itself.
    return super.parseNetworkResponse(response);

  }

}
