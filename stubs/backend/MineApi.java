// Part of the backend replacement: stand-in for the app's server; weight and body-fat records, wallet, Alipay binding.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class MineApi {
  private final YoyoServer srv;

  MineApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/UserInfo/getWeightInfo", r -> recordInfo(r.user(), "weight"));
    srv.route("/UserInfo/setWeight", r -> addRecord(r, "weight"));
    srv.route("/UserInfo/getBFRInfo", r -> recordInfo(r.user(), "BFR"));
    srv.route("/UserInfo/setBFR", r -> addRecord(r, "BFR"));
    srv.route("/Balance/GetBalanceInfo", r -> {
      JSONObject u = r.user();
      return new JSONObject().put("balance", money(u.optDouble("balance", 0)))
          .put("withdraw", money(u.optDouble("withdraw", 0))).put("bonus_cnt", u.optInt("bonus_cnt") + "")
          .put("is_bind", u.has("bind_acc") ? "1" : "0").put("user_id", u.optString("uid"));
    });
    srv.route("/Balance/BalanceDetailList", r -> {
      JSONArray all = details(r.user());
      JSONArray list = new JSONArray();
      int page = Math.max(1, (int) r.dbl("p"));
      for (int i = all.length() - 1 - (page - 1) * 20; i >= 0 && list.length() < 20; i--) {
        list.put(all.get(i));
      }
      return new JSONObject().put("list", list);
    });
    srv.route("/UserBind/UserBindInfo", r -> {
      JSONObject u = r.user();
      return new JSONObject().put("user_acc", u.optString("bind_acc")).put("user_name", u.optString("bind_name"));
    });
    srv.route("/UserBind/AddUserBind", r -> bind(r, false));
    srv.route("/UserBind/SaveUserBind", r -> bind(r, true));
    srv.route("/Balance/BalanceWithdraw", this::withdraw);
  }

  static String money(double amount) {
    return String.format(java.util.Locale.US, "%.2f", amount);
  }

  private static double round1(double v) {
    return Math.round(v * 10) / 10.0;
  }

  private static JSONArray list(JSONObject u, String key) throws Exception {
    if (!u.has(key)) {
      u.put(key, new JSONArray());
    }
    return u.getJSONArray(key);
  }

  static JSONArray details(JSONObject u) throws Exception {
    return list(u, "balance_details");
  }

  /** Latest value (weight falls back to the profile) and its change since the first record. */
  private JSONObject recordInfo(JSONObject u, String key) throws Exception {
    JSONArray records = list(u, key + "_records");
    double value = records.length() > 0 ? records.getJSONObject(records.length() - 1).getDouble(key)
        : "weight".equals(key) ? u.optDouble("weight", 0) : 0;
    double first = records.length() > 0 ? records.getJSONObject(0).getDouble(key) : value;
    return new JSONObject().put(key, value).put("incr_" + key, round1(value - first)).put("list", records);
  }

  /** Records today's value (replacing an earlier one of the same day). */
  private Object addRecord(Req r, String key) throws Exception {
    JSONObject u = r.user();
    double value = round1(r.dbl(key));
    if (value <= 0) {
      throw new YoyoServer.Fail(1, "数值不正确");
    }
    JSONArray records = list(u, key + "_records");
    String date = YoyoServer.format("yyyy-MM-dd", System.currentTimeMillis());
    int last = records.length() - 1;
    if (last >= 0 && date.equals(records.getJSONObject(last).optString("date"))) {
      records.remove(last);
    }
    records.put(new JSONObject().put(key, value).put("date", date));
    if ("weight".equals(key)) {
      u.put("weight", String.valueOf(value));
    }
    return recordInfo(u, key).put("date", date);
  }

  private Object bind(Req r, boolean change) throws Exception {
    JSONObject u = r.user();
    if (change != u.has("bind_acc")) {
      throw new YoyoServer.Fail(1, change ? "尚未绑定支付宝账号" : "已绑定支付宝账号");
    }
    u.put("bind_acc", r.need("bind_acc")).put("bind_name", r.need("bind_name"));
    return true;
  }

  private Object withdraw(Req r) throws Exception {
    JSONObject u = r.user();
    double amount = Math.round(r.dbl("withdraw_amt") * 100) / 100.0;
    double balance = u.optDouble("balance", 0);
    if (!u.has("bind_acc")) {
      throw new YoyoServer.Fail(1, "请先绑定支付宝账号");
    }
    if (amount <= 0 || amount > balance + 1e-9) {
      throw new YoyoServer.Fail(2, "提现金额不能大于余额");
    }
    u.put("balance", balance - amount).put("withdraw", u.optDouble("withdraw", 0) + amount);
    details(u).put(detail("2", amount));
    return true;
  }

  /** One balance movement: action "1" deposit, "2" withdrawal, sent as the text the row shows. */
  static JSONObject detail(String action, double amount) throws Exception {
    return new JSONObject().put("balance_detail_action", "1".equals(action) ? "充值" : "提现").put("balance_detail_amt", money(amount))
        .put("balance_detail_add_timestamp", YoyoServer.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
  }
}
