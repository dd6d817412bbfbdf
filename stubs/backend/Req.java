// Part of the backend replacement: stand-in for the app's server; one request's parameters, files and caller.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Req {
  final YoyoServer srv;
  final String method;
  final String path;
  /** Query, form, multipart text parts and JSON body fields, merged. */
  final JSONObject p = new JSONObject();
  final Map<String, YoyoServer.Raw> files = new HashMap<>();
  private String cookie = "";
  /** When set, the reply carries Set-Cookie: PHPSESSID=session. */
  String session;

  Req(YoyoServer srv, HttpExchange ex) throws Exception {
    this.srv = srv;
    method = ex.getRequestMethod();
    path = ex.getRequestURI().getPath().replaceAll("/+", "/");
    form(ex.getRequestURI().getRawQuery());
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    byte[] body = YoyoServer.readAll(ex.getRequestBody());
    String text = new String(body, "UTF-8").trim();
    if (type.startsWith("multipart/")) {
      multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
    } else if (text.startsWith("{")) {
      JSONObject json = new JSONObject(text);
      for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
        String k = it.next();
        p.put(k, json.get(k));
      }
    } else {
      form(text);
    }
    String c = ex.getRequestHeaders().getFirst("Cookie");
    for (String part : c == null ? new String[0] : c.split(";")) {
      if (part.trim().startsWith("PHPSESSID=")) {
        cookie = part.trim().substring(10);
      }
    }
  }

  private void form(String s) throws Exception {
    if (s == null || s.isEmpty()) {
      return;
    }
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
  }

  private void multipart(byte[] body, String boundary) throws Exception {
    byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
    int at = indexOf(body, sep, 0);
    while (at >= 0) {
      int start = at + sep.length + 2;
      int next = indexOf(body, sep, start);
      if (next < 0) {
        break;
      }
      int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
      String head = new String(body, start, headEnd - start, "UTF-8");
      byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
      String name = attr(head, "name");
      String fileName = attr(head, "filename");
      if (fileName == null) {
        p.put(name, new String(content, "UTF-8"));
      } else {
        String ctype = "application/octet-stream";
        for (String line : head.split("\r\n")) {
          if (line.toLowerCase().startsWith("content-type:")) {
            ctype = line.substring(13).trim();
          }
        }
        files.put(fileName.isEmpty() ? name : fileName, new YoyoServer.Raw(ctype, content));
      }
      at = next;
    }
  }

  private static String attr(String head, String key) {
    int i = head.indexOf(" " + key + "=\"");
    if (i < 0) {
      i = head.indexOf(";" + key + "=\"");
    }
    if (i < 0) {
      return null;
    }
    int from = i + key.length() + 3;
    return head.substring(from, head.indexOf('"', from));
  }

  private static int indexOf(byte[] data, byte[] pat, int from) {
    outer:
    for (int i = from; i <= data.length - pat.length; i++) {
      for (int j = 0; j < pat.length; j++) {
        if (data[i + j] != pat[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /** A field as text; "" when absent or null. */
  String str(String key) {
    return p.isNull(key) ? "" : p.optString(key, "");
  }

  /** A required field. */
  String need(String key) {
    String v = str(key);
    if (v.isEmpty()) {
      throw new YoyoServer.Fail(1, "缺少参数 " + key);
    }
    return v;
  }

  double dbl(String key) {
    try {
      return Double.parseDouble(str(key));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The caller's account from the "token" field or the PHPSESSID cookie, or null. */
  JSONObject userOrNull() {
    String uid = srv.tokens.get(str("token"));
    if (uid == null) {
      uid = srv.tokens.get(cookie);
    }
    return uid == null ? null : srv.users.get(uid);
  }

  /** The caller's account; errno -18 (login expired) when the token is unknown. */
  JSONObject user() {
    JSONObject u = userOrNull();
    if (u == null) {
      throw new YoyoServer.Fail(-18, "登录已过期，请重新登录");
    }
    return u;
  }

  String uid() {
    return user().optString("uid");
  }
}
