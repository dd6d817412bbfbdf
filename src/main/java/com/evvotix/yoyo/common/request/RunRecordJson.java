/*
 * Turns a finished RunRecord into a flat JSON body. Times are converted from milliseconds to
 * seconds, and the average pace is computed and written back onto the record. Per-point and
 * per-kilometre samples are serialized as JSON strings. The fastest and slowest paces are then
 * picked from a sorted list of kilometre paces.
 */
package com.evvotix.yoyo.common.request;

import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.run.presenter.RunInPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRecordJson {
  /**
   * convert run record to json object.
   */
  public static JSONObject toJson(RunRecord recod) throws JSONException {
    JSONObject postData = new JSONObject();

    postData.put("token", Session.getToken());
    postData.put("startTime", recod.starttime / 1000);

    // An end time under 9999 seconds after conversion, such as an unset "0", is replaced by the
    // current time.
    long endTime = Long.parseLong(recod.endtime) / 1000;
    if (endTime < 9999) {
      endTime = System.currentTimeMillis() / 1000;
    }
    postData.put("endTime", endTime);
    postData.put("step", recod.step);
    postData.put("second", recod.second);
    postData.put("metre", recod.metre);
    postData.put("cal", recod.cal);
    postData.put("per", recod.per);
    postData.put("lap", recod.lap);
    postData.put("mapId", recod.mapid);

    postData.put("mapType", recod.maptype);
    float km = Float.parseFloat(recod.metre);
    km = km / 1000;
    // Seconds per kilometre, truncated: 1500 s over metre "5000" gives 300. The result is also
    // stored into recod.averPace, and when the distance is zero the previous value is kept.
    if (km > 0) {
      int averPace = (int) ((int) recod.second / km);
      recod.averPace = averPace + "";
    }
    postData.put("averpace", recod.averPace);

    if (recod.tag == RunInPresenter.TAG_WORLD) {
      if (recod.cityId != null) {
        postData.put("cityid", recod.cityId);
      }
    }

    JSONArray pointsDataArray = new JSONArray();
    List<Position> pointsData = recod.pointsList;
    List<Position> kmPoints = recod.kmPoints;
    // pointsList must be non-null. Only the time, distance and steps of each point are sent, and
    // the array is posted as a string rather than as a nested array.
    for (Position position : pointsData) {
      JSONObject obj = new JSONObject();
      obj.put("second", position.second);
      obj.put("metre", position.metre);
      obj.put("step", position.step);
      pointsDataArray.put(obj);
    }
    postData.put("points", pointsDataArray.toString());

    JSONArray kmPointsArray = new JSONArray();
    if (kmPoints != null && kmPoints.size() > 0) {
      for (Position position : kmPoints) {
        JSONObject obj = new JSONObject();
        obj.put("second", position.second);
        obj.put("metre", position.metre);
        obj.put("step", position.step);
        kmPointsArray.put(obj);
      }
    }
    postData.put("kmpoints", kmPointsArray.toString());
    ArrayList<Integer> paces = new ArrayList<Integer>();

    // With two or more kilometre marks, the pace between each neighbouring pair is collected,
    // zeros are skipped and the average pace is added. Sorting puts the smallest seconds per km
    // first as fastpace; for 310 and 295 with an average of 300 the list sorts to 295, 300, 310.
    if (kmPoints != null && kmPoints.size() > 1) {
      for (int i = 0, nCnt = kmPoints.size(); i < nCnt; i++) {
        Position position = kmPoints.get(i);
        if (i < nCnt - 1) {
          int fpace = (int) (CommonUtils.calculatePace(kmPoints.get(i + 1), position));
          if (fpace != 0) {
            paces.add(fpace);
          }
        }
      }

      // averPace must hold an integer string here, or parseInt throws.
      paces.add(Integer.parseInt(recod.averPace));
      Collections.sort(paces);
      postData.put("fastpace", paces.get(0));
      postData.put("slowpace", paces.get(paces.size() - 1));
    } else {
      postData.put("fastpace", 0);
      postData.put("slowpace", 0);
    }
    return postData;
  }
}
