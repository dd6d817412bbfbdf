// Part of the backend replacement: stand-in for the app's server; app config, message count, chat setup, achievements.
package backend;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class CoreApi {
  /** The app's signing secret (Session.getAppSecret); a chat password is md5(uid + secret). */
  private static final String APP_SECRET = "YOUR_APP_SECRET";
  /** The chat account of the customer service. */
  private static final String SYSTEM_USER = "11111";
  private final YoyoServer srv;

  CoreApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/Misc/ApiConfig", r -> new JSONObject().put("banner", srv.config.get("banner")).put("splash", srv.config.get("splash")));
    srv.route("/Message/getMsgCount", r -> {
      JSONObject u = r.str("token").isEmpty() ? r.userOrNull() : r.user();
      String uid = u == null ? "" : u.optString("uid");
      return new JSONObject().put("msgCount", YoyoServer.where(YoyoServer.where(srv.notices, "to", uid), "read", "false").size());
    });
    srv.route("/Message/getMsgList", this::msgList);
    srv.route("/Misc/registHx", r -> {
      String uid = r.uid();
      EMClient.createAccount(uid, md5(uid + APP_SECRET));
      return uid;
    });
    srv.route("/Misc/messageMe", r -> {
      JSONObject u = r.user();
      if (!u.optBoolean("welcomed")) {
        u.put("welcomed", true);
        EMClient.getInstance().chatManager().sendMessage(new EMMessage(SYSTEM_USER, u.optString("uid"), srv.config.optString("welcome")));
      }
      return "";
    });
    srv.route("/Share/MyAchieve", r -> {
      JSONObject u = r.user();
      return new JSONObject().put("title", "我的成就").put("icon", srv.config.optString("share_icon"))
          .put("content", summary(u.optString("uid")))
          .put("url", srv.baseUrl() + "/Misc/myAchieve?output=2&uid=" + u.optString("uid"));
    });
    srv.route("/Misc/myAchieve", r -> {
      JSONObject u = r.str("uid").isEmpty() ? r.user() : srv.users.get(r.str("uid"));
      if (u == null) {
        throw new YoyoServer.Fail(1, "用户不存在");
      }
      String html = "<html><head><meta charset=\"utf-8\"><title>我的成就</title></head><body><h3>"
          + u.optString("nick") + "</h3><p>" + summary(u.optString("uid")) + "</p></body></html>";
      return new YoyoServer.Raw("text/html; charset=utf-8", html.getBytes("UTF-8"));
    });
    srv.route("/Runner/notifyPtnLeave", r -> {
      JSONObject u = r.user();
      JSONObject to = srv.users.get(r.need("to"));
      if (to == null) {
        throw new YoyoServer.Fail(1, "用户不存在");
      }
      if (u.optString("uid").equals(to.optString("partner"))) {
        RunApi.leavePartner(srv, u);
      }
      return "";
    });
  }

  /** The caller's notices before the offset id, newest first; listing marks them read. */
  private Object msgList(Req r) throws Exception {
    List<JSONObject> mine = YoyoServer.where(srv.notices, "to", r.uid());
    long before = r.str("offset").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.str("offset"));
    int size = r.dbl("size") > 0 ? (int) r.dbl("size") : 20;
    JSONArray list = new JSONArray();
    for (int i = mine.size() - 1; i >= 0 && list.length() < size; i--) {
      JSONObject n = mine.get(i);
      if (Long.parseLong(n.optString("commentId")) < before) {
        n.put("read", true);
        list.put(new JSONObject(n.toString()));
      }
    }
    return list;
  }

  private static String md5(String text) throws Exception {
    byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
    return String.format("%032x", new java.math.BigInteger(1, digest));
  }

  /** Totals of a user's uploaded runs. */
  private String summary(String uid) {
    List<org.json.JSONObject> runs = YoyoServer.where(srv.runs, "uid", uid);
    double metre = 0;
    double cal = 0;
    for (JSONObject run : runs) {
      metre += run.optDouble("metre", 0);
      cal += run.optDouble("cal", 0);
    }
    return String.format(java.util.Locale.US, "累计跑步%d次，共%.2f公里，消耗%d大卡", runs.size(), metre / 1000, (int) cal);
  }
}
