/*
 * Pairs an exception type with a JSON payload parsed from a message string shaped like
 * {"type":...,"data":...}. toString rebuilds that shape, or returns null when there is no data.
 * getID hashes the toString text, so equal type and data give equal ids.
 */
package com.evvotix.yoyo.common.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YoYoExceptionData {
    public YoYoExceptionType type = YoYoExceptionType.none;
    public JSONObject data = null;

    public YoYoExceptionData(){}
    public YoYoExceptionData(String msg){
        if(!TextUtils.isEmpty(msg)){
            try {
                JSONObject object = new JSONObject(msg);
                // Example: {"type":1,"data":{}} gives crash_when_running with an empty data
                // object. A missing or unknown type maps to none, and an empty or unparsable
                // message leaves both defaults in place.
                type = YoYoExceptionType.valueOf(object.optInt("type"));
                data = object.optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof YoYoExceptionData) {
            YoYoExceptionData temp = (YoYoExceptionData) o;
            return data.toString().equals(temp.data.toString()) && type == temp.type;
        }
        return result;
    }

    @Override
    public String toString() {
        return data == null ? null : "{\"type\":" + type.value() + ",\"data\":" + data.toString() + "}";
    }
    public int getID(){
        return toString().hashCode();
    }
}
