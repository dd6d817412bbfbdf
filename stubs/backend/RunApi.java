// Part of the backend replacement: stand-in for the app's server; run uploads and records, world run (circuit), partners.
package backend;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RunApi {
  private static final String[] KEYS = {"step", "second", "metre", "cal", "per", "lap", "fastpace", "slowpace", "averpace"};
  private final YoyoServer srv;
  private final JSONArray cities;
  /** Users waiting for a running partner. */
  private final Set<String> pool = new HashSet<>();

  RunApi(final YoyoServer srv) throws Exception {
    this.srv = srv;
    cities = new JSONArray(srv.text("cities.json"));
    srv.route("/runInfo/addRunInfo", r -> addRun(r, false).optString("id"));
    srv.route("/WroldRunInfo/addWroldRunInfo", r -> worldResult(r.user(), addRun(r, true)));
    srv.route("/runInfo/getRunInfo", r -> {
      r.user();
      return runJson(YoyoServer.find(srv.runs, "id", r.need("id")));
    });
    srv.route("/runInfo/getRunInfoByUid", this::runsByUid);
    srv.route("/runInfo/updateDsitanceById", r -> {
      JSONObject run = ownRun(r, r.need("run_id"));
      run.put("metre", r.need("metre"));
      check(run);
      return "";
    });
    srv.route("/Bonus/bonusShare", this::bonusShare);
    srv.route("/WroldRunInfo/wroldHomeInfo", r -> worldHome(r.user()));
    srv.route("/WroldRunInfo/getTodayRanking", r -> todayRanking(r.user(), r.str("cityid")));
    srv.route("/runner/getPartner", this::partner);
    srv.route("/runner/leavePartner", r -> {
      leavePartner(srv, r.userOrNull());
      return "";
    });
    srv.route("/runner/leaveRunningPool", r -> {
      JSONObject u = r.userOrNull();
      if (u != null) {
        pool.remove(u.optString("uid"));
      }
      leavePartner(srv, u);
      return "";
    });
  }

  /** Breaks the user's pair on both sides and tells the partner's app through the chat, as its receivers hear of it (passive). */
  static void leavePartner(YoyoServer srv, JSONObject u) {
    if (u != null && u.has("partner")) {
      srv.users.get(u.optString("partner")).remove("partner");
      EMMessage left = new EMMessage(u.optString("uid"), u.optString("partner"),
          new EMCmdMessageBody("com.evvotix.yoyo.action.RUN_BACK_2_SELF"));
      left.setAttribute("passive", true);
      EMClient.getInstance().chatManager().sendMessage(left);
      u.remove("partner");
    }
  }

  private static JSONArray points(Object value) throws Exception {
    if (value instanceof JSONArray) {
      return (JSONArray) value;
    }
    String text = value == null ? "" : value.toString();
    return text.startsWith("[") ? new JSONArray(text) : new JSONArray();
  }

  /** rule "0" marks a run faster than a runner can go; averpace is seconds per km. */
  private void check(JSONObject run) throws Exception {
    double metre = run.optDouble("metre", 0);
    double second = run.optDouble("second", 0);
    run.put("rule", metre > 0 && (second <= 0 || metre / second > srv.config.optDouble("max_speed_mps")) ? "0" : "1");
    if (metre > 0) {
      run.put("averpace", String.valueOf((int) (second / (metre / 1000))));
    }
  }

  /** Stores an uploaded run under the names the readers use (starttime, endtime, mapid, maptype, cityid). */
  private JSONObject addRun(Req r, boolean world) throws Exception {
    JSONObject u = r.user();
    JSONObject run = new JSONObject().put("id", srv.newId()).put("uid", u.optString("uid")).put("status", "1")
        .put("starttime", (long) r.dbl("startTime")).put("endtime", String.valueOf((long) r.dbl("endTime")))
        .put("mapid", r.str("mapId")).put("maptype", r.str("mapType")).put("cityid", r.str("cityid"))
        .put("points", points(r.p.opt("points"))).put("kmpoints", points(r.p.opt("kmpoints")));
    for (String k : KEYS) {
      run.put(k, r.str(k));
    }
    run.put("step", String.valueOf((int) r.dbl("step"))).put("second", r.dbl("second"));
    check(run);
    if (world && run.optString("cityid").isEmpty()) {
      throw new YoyoServer.Fail(1, "缺少城市");
    }
    srv.runs.add(run);
    leavePartner(srv, u);
    String type = world ? "world" : "2".equals(run.optString("maptype")) ? "in_run" : "out_run";
    String title = String.format(java.util.Locale.US, "跑了%.2f公里", run.optDouble("metre", 0) / 1000);
    MomentsApi.addFeed(srv, u.optString("uid"), title, "", srv.config.optString("share_icon"),
        new JSONObject().put("action", type).put("id", run.optString("id")).put("title", title).put("url", "").toString());
    return run;
  }

  private JSONObject ownRun(Req r, String id) {
    JSONObject run = YoyoServer.find(srv.runs, "id", id);
    if (!run.optString("uid").equals(r.uid())) {
      throw new YoyoServer.Fail(2, "不是你的记录");
    }
    return run;
  }

  private static JSONObject runJson(JSONObject run) throws Exception {
    return new JSONObject(run.toString());
  }

  /** Runs and course records of a user, newest first, 10 a page; endtime as "yyyy-MM-dd HH:mm:ss". */
  private Object runsByUid(Req r) throws Exception {
    String uid = r.str("uid").isEmpty() ? r.uid() : r.str("uid");
    List<JSONObject> all = new ArrayList<>();
    for (JSONObject run : YoyoServer.where(srv.runs, "uid", uid)) {
      JSONObject o = runJson(run);
      o.remove("points");
      o.remove("kmpoints");
      all.add(o.put("endtime", YoyoServer.format("yyyy-MM-dd HH:mm:ss", run.optLong("endtime") * 1000)));
    }
    for (JSONObject c : YoyoServer.where(srv.courseRecords, "uid", uid)) {
      all.add(new JSONObject().put("id", c.optString("id")).put("uid", uid).put("maptype", "0")
          .put("endtime", YoyoServer.format("yyyy-MM-dd HH:mm:ss", c.getLong("time")))
          .put("second", c.optDouble("second", 0)).put("cal", c.optString("calorie"))
          .put("course_title", c.optString("course_title")).put("course_cnt", c.optString("course_cnt"))
          .put("fk_course_id", c.optString("course_id")));
    }
    Collections.sort(all, new Comparator<JSONObject>() {
      public int compare(JSONObject a, JSONObject b) {
        return b.optString("endtime").compareTo(a.optString("endtime"));
      }
    });
    int page = Math.max(1, (int) r.dbl("pageno"));
    return new JSONObject().put("data", YoyoServer.array(all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))));
  }

  /** Sharing a counted run pays its bonus once (bonus_per_km of the config per km). */
  private Object bonusShare(Req r) throws Exception {
    JSONObject u = r.user();
    JSONObject run = ownRun(r, r.need("run_id"));
    double km = run.optDouble("metre", 0) / 1000;
    if ("1".equals(run.optString("rule")) && !run.has("bonus")) {
      double amount = Math.round(km * srv.config.optDouble("bonus_per_km") * 100) / 100.0;
      run.put("bonus", amount);
      u.put("balance", u.optDouble("balance", 0) + amount).put("bonus_cnt", u.optInt("bonus_cnt") + 1);
      MineApi.details(u).put(MineApi.detail("1", amount));
    }
    return new JSONObject().put("title", u.optString("nick") + String.format(java.util.Locale.US, "跑了%.2f公里", km))
        .put("icon", srv.config.optString("share_icon"))
        .put("content", "用时" + (int) (run.optDouble("second", 0) / 60) + "分钟，消耗" + run.optString("cal") + "大卡")
        .put("url", srv.baseUrl() + "/Misc/myAchieve?output=2&uid=" + u.optString("uid"));
  }

  private JSONObject world(JSONObject u) throws Exception {
    if (!u.has("world")) {
      u.put("world", new JSONObject().put("location_city", 1).put("metre", 0.0));
    }
    return u.getJSONObject("world");
  }

  private int nextDistance(int city) {
    return city >= 1 && city <= cities.length() ? cities.optJSONObject(city - 1).optInt("nextCityDistance") : 0;
  }

  /** A counted run on the user's current city moves them toward the next; arriving records the rank and days. */
  private Object worldResult(JSONObject u, JSONObject run) throws Exception {
    JSONObject w = world(u);
    int city = w.getInt("location_city");
    JSONObject next = new JSONObject().put("rank_cnt", "").put("run_days", "").put("city_id", "");
    double metre = w.getDouble("metre");
    if ("1".equals(run.optString("rule")) && String.valueOf(city).equals(run.optString("cityid"))) {
      metre += run.optDouble("metre", 0);
      int leg = nextDistance(city);
      if (leg > 0 && metre >= leg) {
        int arrivals = 1;
        for (JSONObject other : srv.users.values()) {
          arrivals += other != u && other.has("world") && other.getJSONObject("world").getInt("location_city") > city ? 1 : 0;
        }
        next.put("rank_cnt", String.valueOf(arrivals)).put("run_days", String.valueOf(runDays(u.optString("uid"))))
            .put("city_id", String.valueOf(city + 1));
        w.put("location_city", city + 1).put("metre", 0.0);
      } else {
        w.put("metre", metre);
      }
    }
    return new JSONObject().put("run_id", run.optString("id")).put("rule", run.optString("rule"))
        .put("city_metre", String.valueOf((int) metre)).put("next_city", next);
  }

  private List<JSONObject> worldRuns(String uid) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject run : YoyoServer.where(srv.runs, "uid", uid)) {
      if (!run.optString("cityid").isEmpty() && "1".equals(run.optString("rule"))) {
        out.add(run);
      }
    }
    return out;
  }

  private int runDays(String uid) {
    Set<String> days = new HashSet<>();
    for (JSONObject run : worldRuns(uid)) {
      days.add(YoyoServer.format("yyyy-MM-dd", run.optLong("starttime") * 1000));
    }
    return days.size();
  }

  private Object worldHome(JSONObject u) throws Exception {
    JSONObject w = world(u);
    JSONArray perCity = new JSONArray();
    for (int i = 1; i <= cities.length(); i++) {
      int count = 0;
      for (JSONObject run : srv.runs) {
        count += String.valueOf(i).equals(run.optString("cityid")) && "1".equals(run.optString("rule")) ? 1 : 0;
      }
      perCity.put(new JSONObject().put("run_cnt", count));
    }
    int city = w.getInt("location_city");
    return new JSONObject().put("location_city", city).put("run_day_cnt", runDays(u.optString("uid")))
        .put("my_ranking", todayRanking(u, String.valueOf(city)).getInt("my_ranking"))
        .put("my_metre", w.getDouble("metre")).put("wrold_city", perCity);
  }

  /** Today's counted metres per user in a city, best first. */
  private JSONObject todayRanking(JSONObject u, String city) throws Exception {
    String today = YoyoServer.format("yyyy-MM-dd", System.currentTimeMillis());
    final Map<String, Double> byUser = new LinkedHashMap<>();
    for (JSONObject run : srv.runs) {
      if (city.equals(run.optString("cityid")) && "1".equals(run.optString("rule"))
          && today.equals(YoyoServer.format("yyyy-MM-dd", run.optLong("starttime") * 1000))) {
        Double sum = byUser.get(run.optString("uid"));
        byUser.put(run.optString("uid"), (sum == null ? 0 : sum) + run.optDouble("metre", 0));
      }
    }
    List<String> order = new ArrayList<>(byUser.keySet());
    Collections.sort(order, new Comparator<String>() {
      public int compare(String a, String b) {
        return Double.compare(byUser.get(b), byUser.get(a));
      }
    });
    JSONArray list = new JSONArray();
    for (String uid : order) {
      JSONObject other = srv.users.get(uid);
      list.put(new JSONObject().put("avatar", other.optString("avatar")).put("nick", other.optString("nick"))
          .put("no", list.length() + 1).put("metre", byUser.get(uid)));
    }
    String me = u.optString("uid");
    return new JSONObject().put("my_ranking", order.indexOf(me) + 1)
        .put("my_metre", byUser.containsKey(me) ? byUser.get(me) : 0).put("ranking_list", list);
  }

  /** Joins the pool and pairs with a waiting user of the wanted gender, who hears of it through the chat; {} when nobody waits. */
  private Object partner(Req r) throws Exception {
    JSONObject u = r.user();
    String uid = u.optString("uid");
    pool.add(uid);
    for (String other : pool) {
      JSONObject o = srv.users.get(other);
      if (!other.equals(uid) && !o.has("partner") && String.valueOf(o.optInt("gender")).equals(r.str("to_gender"))) {
        pool.remove(other);
        pool.remove(uid);
        o.put("partner", uid);
        u.put("partner", other);
        EMMessage joined = new EMMessage(uid, other, new EMCmdMessageBody("com.evvotix.yoyo.user.ON_MESSAGE_PARTNER"));
        joined.setAttribute("data", YoyoServer.userInfo(u).toString());
        EMClient.getInstance().chatManager().sendMessage(joined);
        return YoyoServer.userInfo(o).put("gender", String.valueOf(o.optInt("gender"))).put("height", o.optString("height"))
            .put("lat", "").put("lng", "");
      }
    }
    return new JSONObject();
  }
}
