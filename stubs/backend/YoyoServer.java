// Part of the backend replacement: stand-in for the app's server (JDK HTTP server on loopback, state in memory).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class YoyoServer {

  /** One endpoint: returns the reply's "data", a {@link Raw} body, or throws {@link Fail}. */
  public interface Route {
    Object handle(Req r) throws Exception;
  }

  /** An error reply: {"errno":errno,"errmsg":msg}. */
  public static class Fail extends RuntimeException {
    final int errno;

    public Fail(int errno, String msg) {
      super(msg);
      this.errno = errno;
    }
  }

  /** A reply sent as is (files, pages) instead of the JSON envelope; a null body answers 404. */
  public static class Raw {
    final String type;
    final byte[] body;

    public Raw(String type, byte[] body) {
      this.type = type;
      this.body = body;
    }
  }

  private final HttpServer http;
  private final Map<String, Route> routes = new HashMap<>();
  private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
  final Random random = new Random();
  private long seq = 1000;

  /** Last SMS code sent to each mobile (tests read it through {@link #smsCode}). */
  final Map<String, String> smsCodes = new HashMap<>();
  final Map<String, JSONObject> users = new LinkedHashMap<>();
  final Map<String, String> tokens = new HashMap<>();
  final List<JSONObject> runs = new ArrayList<>();
  final List<JSONObject> feeds = new ArrayList<>();
  /** Feed comments (kind "feed") and slim-plan comments (kind "slim"). */
  final List<JSONObject> comments = new ArrayList<>();
  final List<JSONObject> notices = new ArrayList<>();
  final List<JSONObject> courseRecords = new ArrayList<>();
  final Map<String, Raw> files = new HashMap<>();
  final JSONObject config;
  final JSONArray courses;

  private YoyoServer(int port) throws Exception {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    config = new JSONObject(text("config.json"));
    courses = new JSONArray(text("courses.json"));
    new CoreApi(this);
    new UtilApi(this);
    new AccountApi(this);
    new MineApi(this);
    new MomentsApi(this);
    new DietApi(this);
    new RunApi(this);
    new CourseApi(this);
    new SlimApi(this);
    http.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) {
        serve(ex);
      }
    });
    http.start();
  }

  public static YoyoServer start(int port) {
    try {
      return new YoyoServer(port);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public synchronized String smsCode(String mobile) {
    return smsCodes.get(mobile);
  }

  /** Paths match case-insensitively; a path ending in "/*" matches everything below it. */
  void route(String path, Route route) {
    if (path.endsWith("/*")) {
      prefixRoutes.put(path.substring(0, path.length() - 1).toLowerCase(), route);
    } else {
      routes.put(path.toLowerCase(), route);
    }
  }

  private void serve(HttpExchange ex) {
    try {
      Req r = new Req(this, ex);
      String key = r.path.toLowerCase();
      Route route = routes.get(key);
      for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
        if (route == null && key.startsWith(e.getKey())) {
          route = e.getValue();
        }
      }
      if (route == null) {
        send(ex, 404, "text/plain; charset=utf-8", ("no route " + r.path).getBytes("UTF-8"));
        return;
      }
      JSONObject reply = new JSONObject();
      synchronized (this) {
        try {
          Object data = route.handle(r);
          if (data instanceof Raw) {
            Raw raw = (Raw) data;
            send(ex, raw.body == null ? 404 : 200, raw.type, raw.body == null ? new byte[0] : raw.body);
            return;
          }
          reply.put("errno", 0).put("errmsg", "").put("data", data == null ? "" : data);
        } catch (Fail f) {
          reply.put("errno", f.errno).put("errmsg", f.getMessage());
        }
      }
      if (r.session != null) {
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.session + "; path=/");
      }
      send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
      try {
        send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
      } catch (Exception ignored) {
      }
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  /** A data file of stubs/backend/data, with "{host}" replaced by this server's base URL. */
  String text(String name) throws Exception {
    return new String(resource(name), "UTF-8").replace("{host}", baseUrl());
  }

  byte[] resource(String name) throws Exception {
    InputStream in = YoyoServer.class.getResourceAsStream("/backend/data/" + name);
    if (in == null) {
      return null;
    }
    return readAll(in);
  }

  static byte[] readAll(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  String newId() {
    return String.valueOf(++seq);
  }

  String newToken(String uid) {
    String token = UUID.randomUUID().toString().replace("-", "");
    tokens.put(token, uid);
    return token;
  }

  static String format(String pattern, long ms) {
    return new SimpleDateFormat(pattern).format(new Date(ms));
  }

  /** The profile fields the client reads about a user. */
  static JSONObject userInfo(JSONObject u) throws Exception {
    JSONObject o = new JSONObject();
    for (String k : new String[]{"uid", "nick", "avatar", "gender", "height", "weight", "birthday"}) {
      o.put(k, u.opt(k));
    }
    return o.put("imid", u.optString("uid"));
  }

  /** Items of a list that carry key == value (as strings). */
  static List<JSONObject> where(List<JSONObject> list, String key, String value) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject o : list) {
      if (value.equals(o.optString(key))) {
        out.add(o);
      }
    }
    return out;
  }

  static JSONObject find(List<JSONObject> list, String key, String value) {
    List<JSONObject> found = where(list, key, value);
    if (found.isEmpty()) {
      throw new Fail(1, "记录不存在");
    }
    return found.get(0);
  }

  static JSONArray array(List<JSONObject> list) {
    JSONArray a = new JSONArray();
    for (JSONObject o : list) {
      a.put(o);
    }
    return a;
  }
}
