// Part of the backend replacement: stand-in for the app's server; daily meals, meal history, food search, custom foods.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DietApi {
  private static final String[] MEALS = {"breakfast", "lunch", "dinner", "snack"};
  private final YoyoServer srv;
  private final JSONArray foods;
  private int customId = 50000;

  DietApi(final YoyoServer srv) throws Exception {
    this.srv = srv;
    foods = new JSONArray(srv.text("foods.json"));
    srv.route("/Meal/todayMeal", r -> day(r.user(), YoyoServer.format("yyyy-MM-dd", System.currentTimeMillis())));
    srv.route("/Meal/historyMeal", this::history);
    srv.route("/Meal/saveMeal", this::save);
    srv.route("/Food/search", this::search);
  }

  /** The user's four meal lists of a day (yyyy-MM-dd), created on demand. */
  private static JSONObject meals(JSONObject u, String date) throws Exception {
    if (!u.has("meals")) {
      u.put("meals", new JSONObject());
    }
    JSONObject all = u.getJSONObject("meals");
    if (!all.has(date)) {
      JSONObject day = new JSONObject();
      for (String m : MEALS) {
        day.put(m, new JSONArray());
      }
      all.put(date, day);
    }
    return all.getJSONObject(date);
  }

  /** Daily budget from the profile (Mifflin-St Jeor x 1.2, less 500 to lose weight), else the configured one. */
  private int budget(JSONObject u) {
    double w = u.optDouble("weight", 0);
    int h = u.optInt("height");
    String birthday = u.optString("birthday");
    if (w <= 0 || h <= 0 || birthday.length() < 4) {
      return srv.config.optInt("budget_cal");
    }
    int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
    double bmr = 10 * w + 6.25 * h - 5 * age + (u.optInt("gender") == 1 ? 5 : -161);
    return Math.max(1200, (int) (bmr * 1.2) - 500);
  }

  /** Calories burnt that day by the user's runs and courses. */
  private int consumed(String uid, String date) {
    double cal = 0;
    for (JSONObject run : YoyoServer.where(srv.runs, "uid", uid)) {
      if (date.equals(YoyoServer.format("yyyy-MM-dd", run.optLong("starttime") * 1000))) {
        cal += run.optDouble("cal", 0);
      }
    }
    for (JSONObject c : YoyoServer.where(srv.courseRecords, "uid", uid)) {
      if (date.equals(YoyoServer.format("yyyy-MM-dd", c.optLong("time")))) {
        cal += c.optDouble("calorie", 0);
      }
    }
    return (int) cal;
  }

  private JSONObject day(JSONObject u, String date) throws Exception {
    JSONObject meals = meals(u, date);
    JSONObject day = new JSONObject().put("date", date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8) + "日");
    double intake = 0;
    for (String m : MEALS) {
      JSONArray list = meals.getJSONArray(m);
      for (int i = 0; i < list.length(); i++) {
        intake += list.getJSONObject(i).optDouble("food_cal", 0);
      }
      day.put(m, list);
    }
    int budget = budget(u);
    int consume = consumed(u.optString("uid"), date);
    return day.put("budget_cal", budget).put("consume_cal", consume).put("intake_cal", (int) intake)
        .put("left_cal", (int) (budget - intake + consume));
  }

  /** The count days ending at date (inclusive), none before the account's first day or its first logged meal. */
  private Object history(Req r) throws Exception {
    JSONObject u = r.user();
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    Calendar c = Calendar.getInstance();
    c.setTime(f.parse(r.need("date")));
    String first = YoyoServer.format("yyyy-MM-dd", u.optLong("created"));
    meals(u, first);
    for (java.util.Iterator<String> it = u.getJSONObject("meals").keys(); it.hasNext(); ) {
      String d = it.next();
      first = d.compareTo(first) < 0 ? d : first;
    }
    JSONObject out = new JSONObject();
    for (int i = 0; i < Math.max(1, (int) r.dbl("count")); i++) {
      String date = f.format(c.getTime());
      if (date.compareTo(first) < 0) {
        break;
      }
      out.put(date, day(u, date));
      c.add(Calendar.DAY_OF_MONTH, -1);
    }
    return out;
  }

  private JSONObject food(String id) throws Exception {
    for (int i = 0; i < foods.length(); i++) {
      if (foods.getJSONObject(i).optString("id").equals(id)) {
        return foods.getJSONObject(i);
      }
    }
    return null;
  }

  /** action "add" upserts the entry by (date, meal, id); without id it is a new custom food (id above 50000). "remove" drops it. */
  private Object save(Req r) throws Exception {
    JSONObject u = r.user();
    String meal = r.need("meal");
    if (!java.util.Arrays.asList(MEALS).contains(meal)) {
      throw new YoyoServer.Fail(1, "餐次不正确");
    }
    JSONArray list = meals(u, r.need("date")).getJSONArray(meal);
    String id = r.str("id");
    for (int i = list.length() - 1; i >= 0; i--) {
      if (list.getJSONObject(i).optString("id").equals(id)) {
        list.remove(i);
      }
    }
    if ("remove".equals(r.str("action"))) {
      return "";
    }
    JSONObject entry = new JSONObject().put("name", r.need("name")).put("cnt", r.str("cnt"))
        .put("food_measure", r.str("food_measure").isEmpty() ? "份" : r.str("food_measure"))
        .put("food_cal", (int) r.dbl("food_cal"));
    JSONObject food = food(id);
    if (id.isEmpty()) {
      id = String.valueOf(++customId);
      double perUnit = r.dbl("cnt") > 0 ? r.dbl("food_cal") / r.dbl("cnt") : r.dbl("food_cal");
      food = new JSONObject().put("id", id).put("name", entry.getString("name")).put("pic", "")
          .put("cal", 0).put("measure", new JSONArray().put(new JSONObject()
              .put("name", entry.getString("food_measure")).put("cal", String.valueOf(perUnit))));
      if (!u.has("custom_foods")) {
        u.put("custom_foods", new JSONArray());
      }
      u.getJSONArray("custom_foods").put(food);
    }
    if (food != null) {
      entry.put("pic", food.optString("pic")).put("cal", food.opt("cal")).put("measure", food.opt("measure"));
    }
    list.put(entry.put("id", id));
    return entry;
  }

  /** Foods (bundled and the caller's own) whose name contains the key. */
  private Object search(Req r) throws Exception {
    String key = r.str("key").trim();
    JSONArray out = new JSONArray();
    JSONObject u = r.userOrNull();
    JSONArray own = u == null ? new JSONArray() : u.optJSONArray("custom_foods");
    for (JSONArray list : new JSONArray[]{foods, own == null ? new JSONArray() : own}) {
      for (int i = 0; !key.isEmpty() && i < list.length(); i++) {
        if (list.getJSONObject(i).optString("name").contains(key)) {
          out.put(list.getJSONObject(i));
        }
      }
    }
    return out;
  }
}
