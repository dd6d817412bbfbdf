// Part of the backend replacement: stand-in for the app's server; course cards, course detail and package, joining, records.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class CourseApi {
  private final YoyoServer srv;
  private final long started = System.currentTimeMillis() / 1000;

  CourseApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/Course/getCourseByType", this::byType);
    srv.route("/Course/getCourseInfo", r -> detail(course(srv, r.need("course_id")), r.userOrNull()));
    srv.route("/Course/partCourse", this::part);
    srv.route("/Course/removeCourse", r -> {
      JSONObject u = r.user();
      JSONObject c = course(srv, r.need("course_id"));
      joined(u).remove(c.getString("id"));
      if ("slim_sm".equals(c.optString("action")) && u.has("slim")) {
        u.remove("slim");
      }
      return detail(c, u);
    });
    srv.route("/Course/saveCourse", this::save);
    srv.route("/Course/getUserCourseInfo", r -> {
      r.user();
      return new JSONObject(YoyoServer.find(srv.courseRecords, "id", r.need("id")).toString());
    });
    srv.route("/Course/zip/*", r -> {
      String name = r.path.substring(r.path.lastIndexOf('/') + 1);
      return new YoyoServer.Raw("application/zip", zip(course(srv, name.replace(".zip", ""))));
    });
  }

  static JSONObject course(YoyoServer srv, String id) throws Exception {
    for (int i = 0; i < srv.courses.length(); i++) {
      if (srv.courses.getJSONObject(i).optString("id").equals(id)) {
        return srv.courses.getJSONObject(i);
      }
    }
    throw new YoyoServer.Fail(1, "课程不存在");
  }

  /** The user's joined courses: id -> join time (ms). */
  static JSONObject joined(JSONObject u) throws Exception {
    if (!u.has("courses")) {
      u.put("courses", new JSONObject());
    }
    return u.getJSONObject("courses");
  }

  private JSONObject card(JSONObject c, JSONObject u) throws Exception {
    int players = 0;
    for (JSONObject other : srv.users.values()) {
      players += joined(other).has(c.getString("id")) ? 1 : 0;
    }
    int days = c.optInt("newlimit_days");
    JSONObject o = new JSONObject(c.toString()).put("players_cnt", players)
        .put("join", u != null && joined(u).has(c.getString("id")) ? 1 : 0)
        .put("newlimit_time", days > 0 ? started + days * 86400L : 0);
    o.remove("motions");
    return o;
  }

  private Object byType(Req r) throws Exception {
    String type = r.need("type");
    JSONObject u = "myCourse".equals(type) && !r.str("token").isEmpty() ? r.user() : r.userOrNull();
    JSONArray out = new JSONArray();
    for (int i = 0; i < srv.courses.length(); i++) {
      JSONObject c = srv.courses.getJSONObject(i);
      if ("myCourse".equals(type) ? u != null && joined(u).has(c.getString("id")) : type.equals(c.optString("type"))) {
        out.put(card(c, u));
      }
    }
    return out;
  }

  private JSONObject detail(JSONObject c, JSONObject u) throws Exception {
    JSONObject o = card(c, u).put("course_cnt", u == null ? 0 : count(u.optString("uid"), c.getString("id")));
    if (c.has("motions")) {
      o.put("motions", c.get("motions")).put("zip_url", srv.baseUrl() + "/Course/zip/" + c.getString("id") + ".zip")
          .put("zip_size", String.valueOf(zip(c).length));
    }
    return o;
  }

  private int count(String uid, String courseId) {
    return YoyoServer.where(YoyoServer.where(srv.courseRecords, "uid", uid), "course_id", courseId).size();
  }

  /** Joins a course; a second slim plan needs is_confirm "1" (errno -21 asks first). */
  private Object part(Req r) throws Exception {
    JSONObject u = r.user();
    JSONObject c = course(srv, r.need("course_id"));
    if (!"1".equals(r.str("is_join"))) {
      return detail(c, u);
    }
    boolean slim = "slim_sm".equals(c.optString("action"));
    if (slim && u.has("slim")) {
      String current = u.getJSONObject("slim").optString("hero_id");
      if (!current.equals(c.getString("id")) && !"1".equals(r.str("is_confirm"))) {
        throw new YoyoServer.Fail(-21, "你正在参加「" + course(srv, current).optString("title") + "」，确定要更换吗？");
      }
      joined(u).remove(current);
    }
    joined(u).put(c.getString("id"), System.currentTimeMillis());
    if (slim) {
      u.put("slim", new JSONObject().put("hero_id", c.getString("id")).put("start", System.currentTimeMillis())
          .put("start_weight", u.optDouble("weight", 0)).put("scores", new JSONObject())
          .put("sports", new JSONObject()));
    }
    return detail(c, u);
  }

  private Object save(Req r) throws Exception {
    JSONObject u = r.user();
    String courseId = r.str("course_id");
    String title = courseId.isEmpty() ? "自由训练" : course(srv, courseId).optString("title");
    JSONObject rec = new JSONObject().put("id", srv.newId()).put("uid", u.optString("uid")).put("course_id", courseId)
        .put("course_title", title).put("calorie", (int) r.dbl("calorie")).put("second", (int) r.dbl("second"))
        .put("motion_cnt", (int) r.dbl("motion_cnt")).put("time", System.currentTimeMillis());
    srv.courseRecords.add(rec);
    rec.put("course_cnt", String.valueOf(count(u.optString("uid"), courseId)));
    return new JSONObject().put("id", rec.getString("id")).put("course_cnt", rec.getString("course_cnt"));
  }

  /** The course package: "<id>/info.json" on one line, plus the motions' media files the data folder has. */
  private byte[] zip(JSONObject c) throws Exception {
    JSONArray motions = c.optJSONArray("motions");
    if (motions == null) {
      throw new YoyoServer.Fail(1, "该课程没有课程包");
    }
    long elapsed = 0;
    for (int i = 0; i < motions.length(); i++) {
      elapsed += motions.getJSONObject(i).optLong("t_elapsed");
    }
    JSONObject info = new JSONObject().put("id", Integer.parseInt(c.getString("id"))).put("title", c.optString("title"))
        .put("motions_elapsed", elapsed).put("motions", motions);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    String dir = c.getString("id") + "/";
    zip.putNextEntry(new ZipEntry(dir + "info.json"));
    zip.write(info.toString().getBytes("UTF-8"));
    for (int i = 0; i < motions.length(); i++) {
      for (String key : new String[]{"video_file", "audio_file"}) {
        String file = motions.getJSONObject(i).optString(key);
        byte[] data = file.isEmpty() ? null : srv.resource(file);
        if (data != null) {
          zip.putNextEntry(new ZipEntry(dir + file));
          zip.write(data);
        }
      }
    }
    zip.close();
    return bytes.toByteArray();
  }
}
