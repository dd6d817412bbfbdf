/*
 * Names each backend endpoint and turns method arguments into the JSON body posted to it, always
 * through the inherited post. Every call therefore shares BaseApi's wrapped listeners, common
 * parameters and base URL. Most methods build a fresh JSONObject, print and ignore any
 * JSONException, and still send whatever was filled in. The two run upload methods do more: they
 * assemble the run body, compute paces and store the serialized body in the static
 * ACRecordPace.recordData.
 */
package com.evvotix.yoyo.common.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Md5Utils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.circuit.CircuitSession;
import com.evvotix.yoyo.module.mine.ACRecordPace;
import com.evvotix.yoyo.module.run.IRunnerService;
import com.evvotix.yoyo.module.run.presenter.RunOutPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoyoApi extends BaseApi {


  /**
   * Without showErrorMessage or an error listener, failures show no toast and reach no caller
   * code; only the host's loading indicator is reset.
   */
  public YoyoApi(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener) {
    super(context, responseListener);
  }

  public YoyoApi(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener, @Nullable Response.ErrorListener errorListener) {
    super(context, responseListener, errorListener);
  }

  /**
   * Same as the four-argument form with no error listener, so failures beyond the optional toast
   * reach no caller code.
   */
  public YoyoApi(@NonNull Context context, boolean showErrorMessage, @Nullable Response.Listener<JSONObject> responseListener) {
    super(context, showErrorMessage, responseListener, null);
  }

  public YoyoApi(@NonNull Context context, boolean showErrorMessage, @Nullable Response.Listener<JSONObject> responseListener, @Nullable Response.ErrorListener errorListener) {
    super(context, showErrorMessage, responseListener, errorListener);
  }

  public void getTodayMeal() {
    postWithoutBody("/Meal/todayMeal");
  }

  public void sendMealScore(int slim_index, String slim_meal, String meal_score, String comment_id) {
    JSONObject params = new JSONObject();
    try {
      params.put("slim_index", slim_index);
      params.put("slim_meal", slim_meal);
      params.put("meal_score", meal_score);
      params.put("comment_id", comment_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/SlimSM/MealScore", params);
  }

  public void searchFood(String key) {
    JSONObject params = new JSONObject();
    try {
      params.put("key", key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Food/search", params);
  }

  public void getHistoryMeals(String date, int count) {
    JSONObject params = new JSONObject();
    try {
      params.put("date", date);
      params.put("count", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Meal/historyMeal", params);
  }

  public void removeCourse(String course_id, String course_type) {
    JSONObject params = new JSONObject();
    try {
      params.put("course_id", course_id);
      // The course type goes out under the key "action", the same key partCourse uses.
      params.put("action", course_type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Course/removeCourse", params);
  }

  /**
   * row and author are sent as numbers while both ids stay strings.
   */
  public void getSlimHeroFeed(String hero_id, String last_feed_id, int row, int author) {
    JSONObject params = new JSONObject();
    try {
      params.put("hero_id", hero_id);
      params.put("last_feed_id", last_feed_id);
      params.put("row", row);
      params.put("author", author);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/GetSlimHeroFeed", params);
  }

  public void reportData(String m_id, String m_uid, String m_type) {
    JSONObject params = new JSONObject();
    try {
      params.put("m_id", m_id);
      params.put("m_uid", m_uid);
      params.put("m_type", m_type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Misc/ReportData", params);
  }


  public void commentFeed(String feed_id, String comment, String reply_cmt_id, String reply_cmt_uid) {
    JSONObject params = new JSONObject();
    try {
      params.put("feed_id", feed_id);
      params.put("comment", comment);
      params.put("reply_cmt_id", reply_cmt_id);
      // A null value removes its key from the JSONObject, so passing null for both reply arguments
      // sends neither field.
      params.put("reply_cmt_uid", reply_cmt_uid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/CommentFeed", params);
  }


  /**
   * Writes date, meal and action into the caller's own elements object, so the caller sees those
   * keys afterwards; elements must be non-null.
   */
  public void saveMealWithAction(String date, String meal, String action, JSONObject elements) {
    try {
      elements.put("date", date);
      elements.put("meal", meal);
      elements.put("action", action);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    saveMeal(elements);
  }

  public void saveMeal(JSONObject mealJSON) {
    post("/Meal/saveMeal", mealJSON);
  }

  /**
   * Builds the full upload body from two sources. The live step count, start time, distance and
   * total time come from binder.getRunRecord(); the samples, end time, calories and map type come
   * from recod, whose metre and averPace are overwritten along the way. Only JSONException is
   * caught, so any other exception, such as a NumberFormatException from the end time, leaves the
   * method before anything is posted.
   */
  public void uploadRunRecord(JSONObject post, IRunnerService binder, String url, RunRecord recod)
          throws Exception {

    try {
      RunRecord runrecord = binder.getRunRecord();
      recod.metre = runrecord.metre;
      post.put("token", Session.getToken());
      post.put("startTime", runrecord.starttime / 1000);
      // Parsed as an int and sent without dividing by 1000; a value under 9999 is replaced by the
      // current time in seconds.
      long endTime = Integer.parseInt(recod.endtime);
      if (endTime < 9999) {
        endTime = System.currentTimeMillis() / 1000;
      }
      post.put("endTime", endTime);
      post.put("step", runrecord.step);
      // totalTime is divided by 1000 into whole seconds, which also feed the pace below.
      long allsecond = runrecord.totalTime / 1000;
      post.put("second", allsecond);
      post.put("metre", recod.metre);
      post.put("cal", recod.cal);
      post.put("mapType", recod.maptype);

      float km = Float.parseFloat(recod.metre);
      km = km / 1000;
      if (km > 0) {

        // 1800 seconds over metre "6000" gives 6 km and averPace "300"; with zero distance the old
        // averPace stays.
        recod.averPace = "" + (int) (allsecond / km);
      }

      // The city comes from CircuitSession's current city, not from the record, and is sent only
      // for world runs.
      if (recod.tag == RunOutPresenter.RUN_TYPE_WORLD && CircuitSession.getInstance().currentCity != null) {
        post.put("cityid", CircuitSession.getInstance().currentCity.cityCode);
      }

      List<Position> pointsData = recod.pointsList;
      JSONArray pointsDataArray = new JSONArray();

      // pointsList and each point's _position must be non-null. Each point sends longitude as x,
      // latitude as y and altitude as z, along with distance, steps and time; state is included
      // only when it is "stop".
      for (Position position : pointsData) {

        JSONObject obj = new JSONObject();
        obj.put("x", position._position.longitude);
        obj.put("y", position._position.latitude);
        obj.put("z", position.altitude);
        obj.put("metre", position.metre);
        obj.put("step", position.step);
        obj.put("second", position.second);
        if (!TextUtils.isEmpty(position.state)
                && "stop".equals(position.state)) {
          obj.put("state", position.state);
        }
        pointsDataArray.put(obj);
      }
      post.put("points", pointsDataArray.toString());
      List<Position> kmPoints = recod.kmPoints;
      // kmPoints must be non-null; null entries and entries without a coordinate are skipped, both
      // in the array and in the pace list.
      int nCnt = kmPoints.size();

      ArrayList<Integer> paces = new ArrayList<Integer>();
      JSONArray kmPointsArray = new JSONArray();
      for (int i = 0; i < nCnt; i++) {
        Position position = kmPoints.get(i);
        if (position != null && position._position != null) {

          JSONObject obj1 = new JSONObject();
          obj1.put("x", position._position.longitude);
          obj1.put("y", position._position.latitude);
          obj1.put("z", position.altitude);
          obj1.put("metre", position.metre);
          obj1.put("step", position.step);
          obj1.put("second", position.second);
          if (!TextUtils.isEmpty(position.state)
                  && "stop".equals(position.state)) {
            obj1.put("state", position.state);
          }

          kmPointsArray.put(obj1);


          // Pace to the next kilometre mark, computed as in RunRecordJson; a zero result is
          // dropped.
          if (i < nCnt - 1) {
            int fpace = (int) (CommonUtils.calculatePace(kmPoints.get(i + 1), position));
            if (fpace != 0) {
              paces.add(fpace);
            }
          }
          // The first mark also adds its own pace from the start: 320 seconds at metre "1000"
          // gives 320.
          if (i == 0) {
            int pace = (int) (position.second / (Double.parseDouble(position.metre) / 1000));
            paces.add(pace);
          }

        }


      }

      post.put("kmpoints", kmPointsArray.toString());
      // An empty averPace contributes 0 instead of reaching parseInt.
      paces.add(TextUtils.isEmpty(recod.averPace) ? 0 : Integer.parseInt(recod.averPace));


      // Fast and slow paces are reported only when more than three paces were collected. Two marks
      // give one neighbour pace, one first-mark pace and the average, three in all, so both go out
      // as 0.
      if (paces != null && paces.size() > 3) {
        Collections.sort(paces);
        post.put("fastpace", paces.get(0));
        post.put("slowpace", paces.get(paces.size() - 1));

      } else {
        post.put("fastpace", 0);
        post.put("slowpace", 0);
      }

      post.put("averpace", recod.averPace);

      // The body is stored as text before the request is queued. After a JSONException this line
      // is skipped, and the partial body is still posted.
      ACRecordPace.recordData = post.toString();

    } catch (JSONException e) {
      e.printStackTrace();
    }

    post(url, post);
  }

  /**
   * Builds the body with RunRecordJson.toJson and copies each of its keys into postData, replacing
   * any key postData already had. Only JSONException is caught, so a NumberFormatException from
   * toJson propagates and nothing is posted.
   */
  public void uploadRecordSummary(JSONObject postData, String url, RunRecord recod) {
    // falls back to the given data when the record cannot be converted
    try {
      JSONObject json = RunRecordJson.toJson(recod);
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        postData.put(key, json.get(key));
      }
      // Reached only once every key is copied, so recordData keeps its previous value when
      // conversion fails.
      ACRecordPace.recordData = postData.toString();
    } catch (JSONException e) {
      Logger.logException(e);
    }
    post(url, postData);
  }

  /**
   * update user information
   *
   * @param params nick, gender, height, weight, avatar, birthday and optionally the push installation id
   */
  public void updateUserInfo(String... params) {
    JSONObject postData = new JSONObject();
    try {
      // Fewer than six params throws ArrayIndexOutOfBoundsException, which the catch of Exception
      // swallows, so the keys filled before it are still posted.
      postData.put("nick", params[0]);
      postData.put("gender", params[1]);
      postData.put("height", params[2]);
      postData.put("weight", params[3]);
      postData.put("avatar", params[4]);
      postData.put("birthday", params[5]);
      if (params.length > 6 && params[6] != null) {
        // The id is wrapped into JSON text by string concatenation, so "abc" becomes
        // {"installationId":"abc"}, sent as a string value rather than as a nested object.
        postData.put("pushid", "{\"installationId\":\"" + params[6] + "\"}");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    post("/userInfo/updateUserInfoByUid", postData);
  }


  public void resetSlimSM() {

    // Posting null here behaves like postWithoutBody: the body is what addCommonParams makes of
    // null.
    post("/SlimSM/ResetSlimSM", null);

  }

  public void getCourseByType(String course_type) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("type", course_type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Course/getCourseByType", postData);
  }

  public void getMessageList(String offset, int size) {

    JSONObject postData = new JSONObject();
    try {
      postData.put("offset", offset);
      postData.put("size", size);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Message/getMsgList", postData);
  }

  public void likeFeed(String idStr, String likeResult) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("feed_id", idStr);
      postData.put("like", likeResult);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/LikeFeed", postData);
  }

  public void addComment(String str, String cmtStr, String replyCmtId,
                         String replyUid) {

    JSONObject postData = new JSONObject();

    try {
      // The first argument is sent as comment_id and the text as content.
      postData.put("comment_id", str);
      postData.put("content", cmtStr);
      postData.put("reply_cmt_id", replyCmtId);
      postData.put("reply_cmt_uid", replyUid);

    } catch (JSONException e) {
      e.printStackTrace();

    }

    post("/SlimSM/AddComment", postData);
  }

  public void addRunInfo(JSONObject postData) {
    post("/runInfo/addRunInfo", postData);
  }

  public void getWechatGroupQrcode() {
    post("/Misc/wechatGroupQrcode", null);
  }

  public void removeFeed(String feed_id) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("feed_id", feed_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/RemoveFeed", postData);
  }

  public void getFeedByUid(String uid, String last_feed_id) {
    JSONObject postData = new JSONObject();
    try {
      // The uid argument is sent under the key s_uid.
      postData.put("s_uid", uid);
      postData.put("last_feed_id", last_feed_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/GetFeedByUid", postData);
  }

  public void partCourse(String course_id, String type, String is_join, String is_confirm) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("course_id", course_id);
      postData.put("action", type);
      postData.put("is_join", is_join);
      postData.put("is_confirm", is_confirm);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Course/partCourse", postData);
  }

  public void sendApiConfig(JSONObject postData) {
    post("/Misc/ApiConfig", postData);
  }

  public void getMessageCount() {
    post("/Message/getMsgCount", null);
  }

  public void saveCourse(JSONObject postData) {
    post("/Course/saveCourse", postData);
  }


  public void getTodaySMInfo(String heroId) {
    JSONObject postData = new JSONObject();

    try {
      postData.put("hero_id", heroId);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    post("/SlimSM/TodaySMInfo", postData);
  }

  public void pushFeed(String content, String thumb) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("content", content);
      postData.put("thumb", thumb);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/PushFeed", postData);
  }

  /**
   * 1.wechat
   * 2.qq
   * 4.sina weibo
   */
  public void bindOpenUser(String channelCode, String token, String openid, String uid) {
    JSONObject postData = new JSONObject();
    String command = "";
    try {
      // The code picks both the endpoint and the key for the id: openid for "1", userid for "2"
      // and uid for "4". The openid parameter is read only for "1", and uid only for the other
      // two.
      switch (channelCode) {
        case "1":
          postData.put("access_token", token);
          postData.put("openid", openid);
          command = "/OpenUser/WechatConnect";
          break;
        case "2":
          postData.put("access_token", token);
          postData.put("userid", uid);
          command = "/OpenUser/QQConnect";
          break;
        case "4":
          postData.put("access_token", token);
          postData.put("uid", uid);
          command = "/OpenUser/sinaWeibo";
          break;
        default:
          break;
      }
    } catch (JSONException e1) {
    }
    post(command, postData);
  }


  public void getWorldHomeInfo() {
    postWithoutBody("/WroldRunInfo/wroldHomeInfo");
  }

  public void getRunInfo(String runInfoId) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("id", runInfoId);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    post("/runInfo/getRunInfo", postData);
  }

  public void getFeedInfo(String feed_id, String last_comment_id) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("feed_id", feed_id);
      postData.put("last_comment_id", last_comment_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/GetFeedInfo", postData);
  }

  public void logout() {
    postWithoutBody("/userInfo/logout");
  }

  /**
   * Posts to any path relative to the base URL, carrying only the common parameters.
   */
  public void postPath(String url) {
    postWithoutBody(url);
  }


  public void getCommentInfo(String comment_id, String last_comment_id) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("comment_id", comment_id);
      postData.put("last_comment_id", last_comment_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/SlimSM/GetCommentInfo", postData);
  }

  public void messageMe() {
    post("/Misc/messageMe", null);
  }

  public void getCourseInfo(String course_id) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("course_id", course_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Course/getCourseInfo", postData);
  }

  public void updateUserInfoField(String field, String value) {
    JSONObject postData = new JSONObject();
    try {
      // The caller's field name is used as the key exactly as given, reaching the same endpoint as
      // updateUserInfo with only one field set.
      postData.put(field, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    post("/userInfo/updateUserInfoByUid", postData);
  }

  public void registHx() {
    post("/Misc/registHx", null);
  }

  public void getUserCourseInfo(String id) {


    JSONObject postData = new JSONObject();
    try {
      postData.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Course/getUserCourseInfo", postData);

  }

  public void login(String name, String passw) {

    JSONObject params = new JSONObject();
    try {
      params.put("mobile", name);
      // The password is concatenated with a fixed suffix and hashed by Md5Utils; only that digest
      // goes into the body, not the typed password.
      params.put("passwd",
              Md5Utils.md5(passw + "YOUR_PASSWORD_SALT"));
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    post("/userInfo/login", params);
  }

  public void getUserInfoByUids(String uidsStr) {

    JSONObject postData = new JSONObject();
    try {
      postData.put("uids", uidsStr);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/UserInfo/GetUserInfoByUids", postData);
  }

  public void getRunInfoByUid(String uid, String pageno) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("uid", uid);
      postData.put("pageno", pageno);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/runInfo/getRunInfoByUid", postData);
  }

  /**
   * The comment id and its type travel together in one body, under c_id and c_type.
   */
  public void removeComment(String id, String c_type) {
    JSONObject postData = new JSONObject();
    try {
      postData.put("c_id", id);
      postData.put("c_type", c_type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    post("/Feed/RemoveComment", postData);
  }
}
