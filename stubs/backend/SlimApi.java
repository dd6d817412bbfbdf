// Part of the backend replacement: stand-in for the app's server; slim plans (today's plan, meal votes, comments), hero feed.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SlimApi {
  private static final String[] MEALS = {"breakfast", "lunch", "dinner"};
  private final YoyoServer srv;
  private final JSONObject plan;
  /** Slim course id -> the hero's account uid. */
  private final Map<String, String> heroes = new HashMap<>();

  SlimApi(final YoyoServer srv) throws Exception {
    this.srv = srv;
    plan = new JSONObject(srv.text("slim.json"));
    for (int i = 0; i < srv.courses.length(); i++) {
      JSONObject c = srv.courses.getJSONObject(i);
      if ("slim_sm".equals(c.optString("action"))) {
        String uid = srv.newId();
        srv.users.put(uid, new JSONObject(c.getJSONObject("hero").toString()).put("uid", uid).put("gender", 2)
            .put("height", 0).put("weight", "").put("birthday", "").put("created", System.currentTimeMillis()));
        heroes.put(c.getString("id"), uid);
      }
    }
    srv.route("/SlimSM/TodaySMInfo", this::today);
    srv.route("/SlimSM/MealScore", this::mealScore);
    srv.route("/SlimSM/ResetSlimSM", r -> {
      JSONObject slim = mySlim(r.user());
      return slim.put("start", System.currentTimeMillis()).put("scores", new JSONObject()).put("sports", new JSONObject())
          .optString("hero_id");
    });
    srv.route("/SlimSM/SaveSports", this::saveSports);
    srv.route("/SlimSM/TodayRank", r -> rank(r.need("hero_id"), true));
    srv.route("/SlimSM/GlobalRank", r -> rank(r.need("hero_id"), false));
    srv.route("/SlimSM/GetCommentInfo", this::commentInfo);
    srv.route("/SlimSM/AddComment", r -> {
      String id = r.need("comment_id");
      JSONObject item = item(id, r.userOrNull());
      MomentsApi.addComment(srv, r.user(), "slim", id, r.str("content"), r.str("reply_cmt_id"), heroes.get(heroOf(id)),
          new JSONObject().put("commentType", 4).put("feedId", id).put("feedContent", item.optString("title"))
              .put("feedExt", "").put("feedThumb", item.optString("thumb")));
      return "";
    });
    srv.route("/Bonus/LuckDraw", r -> "GET".equals(r.method)
        ? new YoyoServer.Raw("text/html; charset=utf-8", srv.text("luckdraw.html").getBytes("UTF-8")) : luckDraw(r.user()));
    srv.route("/Feed/GetSlimHeroFeed", this::heroFeed);
  }

  private static JSONObject mySlim(JSONObject u) {
    JSONObject slim = u.optJSONObject("slim");
    if (slim == null) {
      throw new YoyoServer.Fail(1, "你还没有参加闪瘦计划");
    }
    return slim;
  }

  /** Day of the plan, 1-based. */
  private static int dayOf(JSONObject slim) {
    return (int) ((System.currentTimeMillis() - slim.optLong("start")) / 86400000L) + 1;
  }

  /** The day a request names (slim_index), or the plan's current day. */
  private static int dayOf(Req r, JSONObject slim) {
    return r.dbl("slim_index") > 0 ? (int) r.dbl("slim_index") : dayOf(slim);
  }

  /** A plan item's id: hero * 1000 + day * 10 + slot (0 video, 1-3 meals, 4.. sports). */
  private static String itemId(String hero, int day, int slot) {
    return String.valueOf(Integer.parseInt(hero) * 1000 + day * 10 + slot);
  }

  private static String heroOf(String itemId) {
    return String.valueOf(Long.parseLong(itemId) / 1000);
  }

  private int followers(String hero) {
    int n = 0;
    for (JSONObject u : srv.users.values()) {
      n += u.has("slim") && hero.equals(u.optJSONObject("slim").optString("hero_id")) ? 1 : 0;
    }
    return n;
  }

  private JSONObject heroInfo(String hero) throws Exception {
    JSONObject u = srv.users.get(heroes.get(hero));
    return new JSONObject().put("uid", u.optString("uid")).put("nick", u.optString("nick")).put("avatar", u.optString("avatar"))
        .put("feed_time", YoyoServer.format("MM-dd HH:mm", System.currentTimeMillis()));
  }

  /** Latest two comments on an item, and its comment count. */
  private JSONObject withComments(JSONObject item, String id) throws Exception {
    List<JSONObject> list = YoyoServer.where(YoyoServer.where(srv.comments, "kind", "slim"), "target", id);
    JSONArray latest = new JSONArray();
    for (int i = Math.max(0, list.size() - 2); i < list.size(); i++) {
      latest.put(new JSONObject().put("nick", srv.users.get(list.get(i).optString("uid")).optString("nick"))
          .put("comment_content", list.get(i).optString("content")));
    }
    return item.put("comment_id", id).put("comment_cnt", list.size()).put("comment", latest).put("desc_url", "");
  }

  /** Whether the user did a sport (course record or run of that kind) today. */
  private boolean done(JSONObject u, JSONObject sport) {
    if (u == null) {
      return false;
    }
    String today = YoyoServer.format("yyyy-MM-dd", System.currentTimeMillis());
    String action = sport.optString("action");
    for (JSONObject c : YoyoServer.where(srv.courseRecords, "uid", u.optString("uid"))) {
      if ("course".equals(action) && sport.optString("course_id").equals(c.optString("course_id"))
          && today.equals(YoyoServer.format("yyyy-MM-dd", c.optLong("time")))) {
        return true;
      }
    }
    String maptype = "outroom".equals(action) ? "1" : "inroom".equals(action) ? "2" : "world".equals(action) ? "3" : "";
    for (JSONObject run : YoyoServer.where(srv.runs, "uid", u.optString("uid"))) {
      if (maptype.equals(run.optString("maptype")) && today.equals(YoyoServer.format("yyyy-MM-dd", run.optLong("starttime") * 1000))) {
        return true;
      }
    }
    return false;
  }

  /** One item of a plan day, from the plan template with {day} filled in. */
  private JSONObject item(String id, JSONObject u) throws Exception {
    long n = Long.parseLong(id);
    String hero = String.valueOf(n / 1000);
    int day = (int) (n % 1000 / 10);
    int slot = (int) (n % 10);
    String key = slot == 0 ? "video" : slot <= 3 ? MEALS[slot - 1] : "sports";
    JSONObject source = slot == 0 ? plan.getJSONObject("video") : slot <= 3 ? plan.getJSONObject("meals").getJSONObject(key)
        : plan.getJSONArray("sports").getJSONObject(slot - 4);
    JSONObject item = new JSONObject(source.toString().replace("{day}", String.valueOf(day)))
        .put("player_cnt", followers(hero)).put("meal_type", key);
    if (slot > 3) {
      item.put("status", done(u, item) ? 2 : 1).put("surplus_time", minutesLeftToday());
    } else if (slot > 0) {
      JSONObject slim = u == null ? null : u.optJSONObject("slim");
      item.put("score", slim == null ? "" : slim.getJSONObject("scores").optString(id)).put("meal_str", item.optString("desc"));
    }
    return withComments(item, id);
  }

  private static int minutesLeftToday() {
    java.util.Calendar c = java.util.Calendar.getInstance();
    return 1440 - (c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE));
  }

  /** Diamonds of a plan: of one day, or of all days (day 0). */
  private int score(JSONObject slim, int day) throws Exception {
    int total = 0;
    JSONObject scores = slim.getJSONObject("scores");
    for (java.util.Iterator<String> it = scores.keys(); it.hasNext(); ) {
      String id = it.next();
      total += day == 0 || Long.parseLong(id) % 1000 / 10 == day ? plan.getJSONObject("meal_scores").optInt(scores.getString(id)) : 0;
    }
    return total;
  }

  /** The plan's followers by their diamonds (today's: of each one's current day), most first. */
  private Object rank(String hero, boolean today) throws Exception {
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject u : srv.users.values()) {
      JSONObject slim = u.optJSONObject("slim");
      if (slim != null && hero.equals(slim.optString("hero_id"))) {
        list.add(new JSONObject().put("uid", u.optString("uid")).put("nick", u.optString("nick"))
            .put("avatar", u.optString("avatar")).put("score", score(slim, today ? dayOf(slim) : 0)));
      }
    }
    java.util.Collections.sort(list, (a, b) -> b.optInt("score") - a.optInt("score"));
    return YoyoServer.array(list);
  }

  /** Keeps the user's own sports (course ids of the course list) for a day of the plan. */
  private Object saveSports(Req r) throws Exception {
    JSONObject slim = mySlim(r.user());
    JSONArray ids = r.p.optJSONArray("course_ids");
    for (int i = 0; ids != null && i < ids.length(); i++) {
      CourseApi.course(srv, ids.getString(i));
    }
    slim.getJSONObject("sports").put(String.valueOf(dayOf(r, slim)), ids == null ? new JSONArray() : ids);
    return "";
  }

  /** The id of the user's latest run since the plan started ("" when none). */
  private String lastRun(JSONObject u, JSONObject slim) {
    String id = "";
    for (JSONObject run : YoyoServer.where(srv.runs, "uid", u.optString("uid"))) {
      id = run.optLong("starttime") * 1000 >= slim.optLong("start") ? run.optString("id") : id;
    }
    return id;
  }

  /** Today's plan of the caller (or of hero_id / the first plan for a visitor); slim_index asks for another day. */
  private Object today(Req r) throws Exception {
    JSONObject u = r.userOrNull();
    JSONObject slim = u == null ? null : u.optJSONObject("slim");
    String hero = !r.str("hero_id").isEmpty() ? r.str("hero_id") : slim != null ? slim.optString("hero_id") : "";
    if (hero.isEmpty() || !heroes.containsKey(hero)) {
      hero = heroes.containsKey(hero) ? hero : firstHero();
    }
    boolean mine = slim != null && hero.equals(slim.optString("hero_id"));
    JSONObject c = CourseApi.course(srv, hero);
    int days = c.optInt("slim_cnt");
    int day = mine || r.dbl("slim_index") > 0 ? dayOf(r, slim) : 1;
    double incr = 0;
    if (mine && slim.optDouble("start_weight", 0) > 0) {
      incr = Math.round((u.optDouble("weight", 0) - slim.optDouble("start_weight")) * 10) / 10.0;
    }
    JSONObject data = new JSONObject().put("join", mine ? 1 : 0).put("hero_id", hero).put("slim_cnt", days)
        .put("slim_index", Math.min(day, days)).put("slim_score", mine ? score(slim, 0) : 0).put("title", c.optString("title"))
        .put("incr_weight", incr).put("hero_info", heroInfo(hero));
    if (mine && day > days) {
      String run = lastRun(u, slim);
      return data.put("reset", 1).put("finish_info", plan.getJSONObject("finish"))
          .put("slim_summary", score(slim, 0) > 0 && !run.isEmpty() ? 1 : 0).put("run_id", run);
    }
    data.put("reset", 0).put("video", item(itemId(hero, day, 0), u));
    for (int i = 0; i < MEALS.length; i++) {
      data.put(MEALS[i], item(itemId(hero, day, i + 1), u));
    }
    JSONArray system = new JSONArray();
    for (int i = 0; i < plan.getJSONArray("sports").length(); i++) {
      system.put(item(itemId(hero, day, i + 4), u));
    }
    JSONArray user = new JSONArray();
    JSONArray chosen = mine ? slim.getJSONObject("sports").optJSONArray(String.valueOf(day)) : null;
    for (int i = 0; chosen != null && i < chosen.length(); i++) {
      JSONObject course = CourseApi.course(srv, chosen.getString(i));
      JSONObject sport = new JSONObject().put("title", course.optString("title")).put("action", course.optString("action"))
          .put("course_id", course.optString("id")).put("surplus_time", minutesLeftToday());
      user.put(sport.put("status", done(u, sport) ? 2 : 0));
    }
    return data.put("sports", new JSONObject().put("system", system).put("user", user));
  }

  private String firstHero() {
    for (int i = 0; i < srv.courses.length(); i++) {
      if (heroes.containsKey(srv.courses.optJSONObject(i).optString("id"))) {
        return srv.courses.optJSONObject(i).optString("id");
      }
    }
    return "";
  }

  private Object mealScore(Req r) throws Exception {
    JSONObject slim = mySlim(r.user());
    String meal = r.need("slim_meal");
    String score = r.need("meal_score");
    int slot = java.util.Arrays.asList(MEALS).indexOf(meal) + 1;
    if (slot == 0 || !plan.getJSONObject("meal_scores").has(score)) {
      throw new YoyoServer.Fail(1, "参数不正确");
    }
    slim.getJSONObject("scores").put(itemId(slim.optString("hero_id"), dayOf(r, slim), slot), score);
    return new JSONObject().put("score", score(slim, 0));
  }

  private Object commentInfo(Req r) throws Exception {
    String id = r.need("comment_id");
    JSONObject info = item(id, r.userOrNull()).put("hero_info", heroInfo(heroOf(id)));
    long after = r.str("last_comment_id").isEmpty() ? 0 : Long.parseLong(r.str("last_comment_id"));
    JSONArray list = new JSONArray();
    for (JSONObject c : YoyoServer.where(YoyoServer.where(srv.comments, "kind", "slim"), "target", id)) {
      if (Long.parseLong(c.optString("id")) > after && list.length() < 20) {
        list.put(MomentsApi.commentJson(srv, c));
      }
    }
    return new JSONObject().put("comment_info", info).put("list", list);
  }

  /** The banner's lucky draw (page at GET, a draw at POST): one a day, a prize of the plan file paid into the balance. */
  private Object luckDraw(JSONObject u) throws Exception {
    String today = YoyoServer.format("yyyy-MM-dd", System.currentTimeMillis());
    if (today.equals(u.optString("luck_draw"))) {
      throw new YoyoServer.Fail(1, "今天已经抽过奖了");
    }
    JSONArray prizes = plan.getJSONArray("prizes");
    JSONObject prize = prizes.getJSONObject(srv.random.nextInt(prizes.length()));
    double amount = prize.optDouble("amount", 0);
    u.put("luck_draw", today).put("balance", u.optDouble("balance", 0) + amount);
    if (amount > 0) {
      MineApi.details(u).put(MineApi.detail("1", amount));
    }
    return prize;
  }

  /** Feeds of the hero and the plan's followers (author 2: the hero's own), newest first. */
  private Object heroFeed(Req r) throws Exception {
    JSONObject u = r.userOrNull();
    String hero = r.str("hero_id");
    if (hero.isEmpty() && u != null && u.has("slim")) {
      hero = u.getJSONObject("slim").optString("hero_id");
    }
    if (!heroes.containsKey(hero)) {
      hero = firstHero();
    }
    String heroUid = heroes.get(hero);
    List<JSONObject> feeds = new ArrayList<>();
    for (JSONObject f : srv.feeds) {
      JSONObject author = srv.users.get(f.optString("uid"));
      boolean follower = author.has("slim") && hero.equals(author.getJSONObject("slim").optString("hero_id"));
      if (heroUid.equals(f.optString("uid")) || (follower && (int) r.dbl("author") != 2)) {
        feeds.add(f);
      }
    }
    JSONArray list = new JSONArray();
    for (JSONObject f : MomentsApi.page(feeds, r.str("last_feed_id"))) {
      JSONObject author = srv.users.get(f.optString("uid"));
      JSONObject o = MomentsApi.feedJson(srv, f, u);
      list.put(o.put("uid", author.optString("uid")).put("nick", author.optString("nick")).put("avatar", author.optString("avatar"))
          .put("feed_hot", o.getInt("like_cnt") >= plan.optInt("hot_likes") ? 1 : 0));
    }
    JSONObject data = new JSONObject().put("list", list);
    if (r.str("last_feed_id").isEmpty()) {
      data.put("sys_feed", new JSONObject().put("player_cnt", followers(hero)).put("feed", new JSONObject().put("feed_type", 1)
          .put("feed_content", CourseApi.course(srv, hero).optString("title") + "：" + followers(hero) + "人正在跟随")));
    }
    return data;
  }
}
