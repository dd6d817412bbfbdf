// Part of the backend replacement: stand-in for the app's server; moments (feeds, likes, comments, reports), feedback.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class MomentsApi {
  private final YoyoServer srv;
  private final List<JSONObject> reports = new ArrayList<>();
  private final List<JSONObject> feedbacks = new ArrayList<>();

  MomentsApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/Feed/GetFeedByUid", this::feedByUid);
    srv.route("/Feed/GetFeedInfo", this::feedInfo);
    srv.route("/Feed/PushFeed", r -> {
      if (r.str("content").isEmpty() && r.str("thumb").isEmpty()) {
        throw new YoyoServer.Fail(1, "内容不能为空");
      }
      return addFeed(srv, r.uid(), r.str("content"), r.str("thumb"), "", "").optString("feed_id");
    });
    srv.route("/Feed/CommentFeed", this::comment);
    srv.route("/Feed/LikeFeed", this::like);
    srv.route("/Feed/RemoveFeed", r -> {
      JSONObject feed = YoyoServer.find(srv.feeds, "feed_id", r.need("feed_id"));
      if (!feed.optString("uid").equals(r.uid())) {
        throw new YoyoServer.Fail(2, "只能删除自己的动态");
      }
      srv.feeds.remove(feed);
      srv.comments.removeAll(YoyoServer.where(YoyoServer.where(srv.comments, "kind", "feed"), "target", feed.optString("feed_id")));
      return "";
    });
    srv.route("/Feed/RemoveComment", this::removeComment);
    srv.route("/Misc/ReportData", r -> {
      reports.add(new JSONObject().put("uid", r.uid()).put("m_id", r.need("m_id")).put("m_uid", r.str("m_uid"))
          .put("m_type", r.str("m_type")));
      return "";
    });
    srv.route("/Feed/ShareFeed", r -> {
      JSONObject feed = YoyoServer.find(srv.feeds, "feed_id", r.need("feed_id"));
      JSONObject u = srv.users.get(feed.optString("uid"));
      String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + u.optString("nick") + "</h3><p>"
          + feed.optString("content") + "</p>" + (feed.optString("thumb").isEmpty() ? "" : "<img src=\"" + feed.optString("thumb") + "\"/>")
          + "</body></html>";
      return new YoyoServer.Raw("text/html; charset=utf-8", html.getBytes("UTF-8"));
    });
    srv.route("/Misc/FeedBack", r -> {
      feedbacks.add(new JSONObject().put("uid", r.uid()).put("content", r.need("content")));
      return "";
    });
    srv.route("/Misc/wechatGroupQrcode", r -> srv.config.optString("wechat_qrcode"));
  }

  /** Stores a new feed; icon and ext (JSON text) mark a course/run entry. */
  static JSONObject addFeed(YoyoServer srv, String uid, String content, String thumb, String icon, String ext) throws Exception {
    JSONObject feed = new JSONObject().put("feed_id", srv.newId()).put("uid", uid).put("content", content)
        .put("thumb", thumb).put("icon", icon).put("ext", ext).put("time", System.currentTimeMillis())
        .put("likes", new JSONArray());
    srv.feeds.add(feed);
    return feed;
  }

  /** A feed as the lists read it, for the viewing user (may be null). */
  static JSONObject feedJson(YoyoServer srv, JSONObject feed, JSONObject viewer) throws Exception {
    JSONArray likes = feed.getJSONArray("likes");
    boolean liked = false;
    for (int i = 0; viewer != null && i < likes.length(); i++) {
      liked |= likes.getString(i).equals(viewer.optString("uid"));
    }
    String ext = feed.optString("ext");
    return new JSONObject().put("feed_id", feed.optString("feed_id"))
        .put("feed_time", YoyoServer.format("MM-dd HH:mm", feed.getLong("time")))
        .put("feed_content", feed.optString("content")).put("feed_thumb", feed.optString("thumb"))
        .put("feed_icon", feed.optString("icon")).put("feed_ext", ext.isEmpty() ? "" : new JSONObject(ext))
        .put("like", liked ? 1 : 0).put("like_cnt", likes.length())
        .put("comment_cnt", YoyoServer.where(YoyoServer.where(srv.comments, "kind", "feed"), "target", feed.optString("feed_id")).size())
        .put("share_url", srv.baseUrl() + "/Feed/ShareFeed?feed_id=" + feed.optString("feed_id"));
  }

  /** Feeds before the cursor id (newest first), at most 20. */
  static List<JSONObject> page(List<JSONObject> feeds, String last) {
    long before = last.isEmpty() || "0".equals(last) ? Long.MAX_VALUE : Long.parseLong(last);
    List<JSONObject> out = new ArrayList<>();
    for (int i = feeds.size() - 1; i >= 0 && out.size() < 20; i--) {
      if (Long.parseLong(feeds.get(i).optString("feed_id")) < before) {
        out.add(feeds.get(i));
      }
    }
    return out;
  }

  private Object feedByUid(Req r) throws Exception {
    JSONObject viewer = r.userOrNull();
    JSONObject owner = r.str("s_uid").isEmpty() ? r.user() : srv.users.get(r.str("s_uid"));
    if (owner == null) {
      throw new YoyoServer.Fail(1, "用户不存在");
    }
    JSONArray list = new JSONArray();
    for (JSONObject feed : page(YoyoServer.where(srv.feeds, "uid", owner.optString("uid")), r.str("last_feed_id"))) {
      list.put(feedJson(srv, feed, viewer));
    }
    JSONObject info = YoyoServer.userInfo(owner).put("gender", owner.optInt("gender") == 1 ? "男" : "女")
        .put("age", age(owner.optString("birthday")));
    JSONObject data = new JSONObject().put("userinfo", info).put("feed", list);
    JSONObject slim = owner.optJSONObject("slim");
    if (slim != null) {
      double start = slim.optDouble("start_weight", 0);
      data.put("slim_course", new JSONObject().put("title", CourseApi.course(srv, slim.optString("hero_id")).optString("title"))
          .put("days", (System.currentTimeMillis() - slim.optLong("start")) / 86400000L + 1)
          .put("incr_weight", start > 0 ? Math.round((owner.optDouble("weight", 0) - start) * 10) / 10.0 : 0));
    }
    return data;
  }

  private static String age(String birthday) {
    if (birthday.length() < 4) {
      return "";
    }
    return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
  }

  private Object feedInfo(Req r) throws Exception {
    JSONObject feed = YoyoServer.find(srv.feeds, "feed_id", r.need("feed_id"));
    JSONObject owner = srv.users.get(feed.optString("uid"));
    JSONObject item = feedJson(srv, feed, r.userOrNull()).put("uid", owner.optString("uid"))
        .put("nick", owner.optString("nick")).put("avatar", owner.optString("avatar"));
    long after = r.str("last_comment_id").isEmpty() ? 0 : Long.parseLong(r.str("last_comment_id"));
    JSONArray list = new JSONArray();
    for (JSONObject c : YoyoServer.where(YoyoServer.where(srv.comments, "kind", "feed"), "target", feed.optString("feed_id"))) {
      if (Long.parseLong(c.optString("id")) > after && list.length() < 20) {
        list.put(commentJson(srv, c));
      }
    }
    return new JSONObject().put("feed", item).put("comment", list);
  }

  /** A comment as the detail lists read it. */
  static JSONObject commentJson(YoyoServer srv, JSONObject c) throws Exception {
    JSONObject u = srv.users.get(c.optString("uid"));
    JSONObject o = new JSONObject().put("id", c.optString("id")).put("uid", c.optString("uid"))
        .put("nick", u.optString("nick")).put("avatar", u.optString("avatar"))
        .put("comment_content", c.optString("content"))
        .put("createtime", YoyoServer.format("MM-dd HH:mm", c.getLong("time")));
    for (JSONObject reply : YoyoServer.where(srv.comments, "id", c.optString("reply_id"))) {
      o.put("reply_comment", new JSONObject().put("nick", srv.users.get(reply.optString("uid")).optString("nick"))
          .put("comment_content", reply.optString("content")));
    }
    return o;
  }

  /** Stores a comment of kind on target; notifies the replied-to user or the owner (not oneself). */
  static JSONObject addComment(YoyoServer srv, JSONObject user, String kind, String target, String content, String replyId,
                               String owner, JSONObject notice) throws Exception {
    if (content.trim().isEmpty()) {
      throw new YoyoServer.Fail(1, "评论不能为空");
    }
    JSONObject c = new JSONObject().put("id", srv.newId()).put("kind", kind).put("target", target)
        .put("uid", user.optString("uid")).put("content", content).put("reply_id", replyId)
        .put("time", System.currentTimeMillis());
    srv.comments.add(c);
    String to = owner;
    for (JSONObject reply : YoyoServer.where(srv.comments, "id", replyId)) {
      to = reply.optString("uid");
      notice.put("reply_comment", new JSONObject().put("nick", srv.users.get(to).optString("nick"))
          .put("comment_content", reply.optString("content")));
    }
    notify(srv, user, to, c.optString("id"), notice.put("commContent", content));
    return c;
  }

  /** Adds a notice for user "to" from "from" (nothing when they are the same). */
  static void notify(YoyoServer srv, JSONObject from, String to, String id, JSONObject notice) throws Exception {
    if (!to.equals(from.optString("uid"))) {
      srv.notices.add(notice.put("commentId", id).put("to", to).put("read", false).put("uInfo", from.optString("uid"))
          .put("nick", from.optString("nick")).put("avatar", from.optString("avatar"))
          .put("createtime", YoyoServer.format("MM-dd HH:mm", System.currentTimeMillis())));
    }
  }

  private JSONObject feedNotice(JSONObject feed, int type) throws Exception {
    return new JSONObject().put("commentType", type).put("feedId", feed.optString("feed_id"))
        .put("feedContent", feed.optString("content")).put("feedExt", feed.optString("ext"))
        .put("feedThumb", feed.optString("thumb"));
  }

  private Object comment(Req r) throws Exception {
    JSONObject feed = YoyoServer.find(srv.feeds, "feed_id", r.need("feed_id"));
    String replyId = r.str("reply_cmt_id");
    addComment(srv, r.user(), "feed", feed.optString("feed_id"), r.str("comment"), replyId, feed.optString("uid"),
        feedNotice(feed, replyId.isEmpty() ? 1 : 3));
    return "";
  }

  private Object like(Req r) throws Exception {
    JSONObject u = r.user();
    JSONObject feed = YoyoServer.find(srv.feeds, "feed_id", r.need("feed_id"));
    JSONArray likes = feed.getJSONArray("likes");
    for (int i = likes.length() - 1; i >= 0; i--) {
      if (likes.getString(i).equals(u.optString("uid"))) {
        likes.remove(i);
      }
    }
    if ("on".equals(r.str("like"))) {
      likes.put(u.optString("uid"));
      notify(srv, u, feed.optString("uid"), srv.newId(), feedNotice(feed, 2));
    }
    return likes.length();
  }

  /** c_type "1" a feed comment, "2" a slim-plan comment; the author or the feed's owner may remove it. */
  private Object removeComment(Req r) throws Exception {
    String uid = r.uid();
    JSONObject c = YoyoServer.find(YoyoServer.where(srv.comments, "kind", "2".equals(r.str("c_type")) ? "slim" : "feed"),
        "id", r.need("c_id"));
    List<JSONObject> feed = YoyoServer.where(srv.feeds, "feed_id", c.optString("target"));
    if (!uid.equals(c.optString("uid")) && (feed.isEmpty() || !uid.equals(feed.get(0).optString("uid")))) {
      throw new YoyoServer.Fail(2, "只能删除自己的评论");
    }
    srv.comments.remove(c);
    return "";
  }
}
