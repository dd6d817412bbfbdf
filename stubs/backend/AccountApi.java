// Part of the backend replacement: stand-in for the app's server; accounts, SMS codes, login, profile.
package backend;

import org.json.JSONObject;

class AccountApi {
  private final YoyoServer srv;

  AccountApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/Sms/SendCode", this::sendCode);
    srv.route("/userInfo/regist", this::regist);
    srv.route("/userInfo/login", this::login);
    srv.route("/userInfo/resetPasswd", this::resetPasswd);
    srv.route("/userInfo/updateUserInfoByUid", this::updateUserInfo);
    srv.route("/userInfo/logout", this::logout);
    srv.route("/OpenUser/WechatConnect", this::openUser);
    srv.route("/OpenUser/QQConnect", this::openUser);
    srv.route("/OpenUser/sinaWeibo", this::openUser);
    srv.route("/UserInfo/GetUserInfoByUids", this::userInfoByUids);
    srv.route("/userInfo/getFriendProfile", this::friendProfile);
  }

  private JSONObject byMobile(String mobile) {
    for (JSONObject u : srv.users.values()) {
      if (mobile.equals(u.optString("mobile"))) {
        return u;
      }
    }
    return null;
  }

  /** action 1 = register (mobile must be new), 2 = reset password (mobile must exist). */
  private Object sendCode(Req r) {
    String mobile = r.need("mobile");
    if (mobile.length() != 11) {
      throw new YoyoServer.Fail(1, "手机号格式不正确");
    }
    boolean known = byMobile(mobile) != null;
    if ("1".equals(r.str("action")) && known) {
      throw new YoyoServer.Fail(2, "该手机号已注册");
    }
    if ("2".equals(r.str("action")) && !known) {
      throw new YoyoServer.Fail(3, "该手机号未注册");
    }
    srv.smsCodes.put(mobile, String.valueOf(100000 + srv.random.nextInt(900000)));
    return "";
  }

  private void checkCode(Req r, String mobile) {
    String code = srv.smsCodes.get(mobile);
    if (code == null || !code.equals(r.str("vcode"))) {
      throw new YoyoServer.Fail(4, "验证码错误");
    }
    srv.smsCodes.remove(mobile);
  }

  private JSONObject session(Req r, JSONObject u) throws Exception {
    String token = srv.newToken(u.getString("uid"));
    r.session = token;
    return new JSONObject().put("token", token).put("user_info", YoyoServer.userInfo(u));
  }

  private JSONObject newUser(String key, String value) throws Exception {
    String uid = srv.newId();
    JSONObject u = new JSONObject().put("uid", uid).put(key, value).put("nick", "").put("avatar", "")
        .put("gender", 0).put("height", 0).put("weight", "").put("birthday", "")
        .put("created", System.currentTimeMillis());
    srv.users.put(uid, u);
    return u;
  }

  private Object regist(Req r) throws Exception {
    String mobile = r.need("mobile");
    if (byMobile(mobile) != null) {
      throw new YoyoServer.Fail(2, "该手机号已注册");
    }
    checkCode(r, mobile);
    JSONObject u = newUser("mobile", mobile).put("passwd", r.need("passwd"));
    return session(r, u);
  }

  private Object login(Req r) throws Exception {
    JSONObject u = byMobile(r.need("mobile"));
    if (u == null || !u.optString("passwd").equals(r.str("passwd"))) {
      throw new YoyoServer.Fail(5, "手机号或密码错误");
    }
    return session(r, u);
  }

  private Object resetPasswd(Req r) throws Exception {
    String mobile = r.need("mobile");
    JSONObject u = byMobile(mobile);
    if (u == null) {
      throw new YoyoServer.Fail(3, "该手机号未注册");
    }
    checkCode(r, mobile);
    u.put("passwd", r.need("passwd"));
    return "";
  }

  private Object updateUserInfo(Req r) throws Exception {
    JSONObject u = r.user();
    for (String k : new String[]{"nick", "avatar", "weight", "birthday"}) {
      if (r.p.has(k)) {
        u.put(k, r.str(k));
      }
    }
    if (r.p.has("pushid")) {
      try {
        u.put("pushid", new JSONObject(r.str("pushid")).getString("installationId"));
      } catch (org.json.JSONException e) {
        throw new YoyoServer.Fail(6, "pushid格式不正确");
      }
    }
    for (String k : new String[]{"gender", "height"}) {
      if (r.p.has(k)) {
        u.put(k, (int) r.dbl(k));
      }
    }
    return 1;
  }

  private Object logout(Req r) {
    srv.tokens.remove(r.str("token"));
    return "";
  }

  /** Sign-in through a social account: finds or creates the account bound to that open id. */
  private Object openUser(Req r) throws Exception {
    r.need("access_token");
    String open = r.path.toLowerCase() + ":" + r.str("openid") + r.str("userid") + r.str("uid");
    for (JSONObject u : srv.users.values()) {
      if (open.equals(u.optString("open_id"))) {
        return session(r, u);
      }
    }
    return session(r, newUser("open_id", open));
  }

  private Object userInfoByUids(Req r) throws Exception {
    JSONObject out = new JSONObject();
    for (String uid : r.str("uids").split(",")) {
      JSONObject u = srv.users.get(uid.trim());
      if (u != null) {
        out.put(uid.trim(), YoyoServer.userInfo(u));
      }
    }
    return out;
  }

  /** Search by yoyo number (the uid); gender is a boolean here (true = male). */
  private Object friendProfile(Req r) throws Exception {
    r.user();
    JSONObject u = srv.users.get(r.str("yoyo_num"));
    if (u == null) {
      return new JSONObject();
    }
    JSONObject o = YoyoServer.userInfo(u).put("gender", u.optInt("gender") == 1);
    return o.put("height", u.optString("height")).put("lat", "").put("lng", "");
  }
}
