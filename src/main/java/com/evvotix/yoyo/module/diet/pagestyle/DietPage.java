package com.evvotix.yoyo.module.diet.pagestyle;

import org.json.JSONObject;

/**
 * One day page of the diet pager; getDate() is the page's date key.
 */
public interface DietPage {

    void onDietLoaded(JSONObject dietData);

    void refreshDiet(JSONObject dietData);

    boolean isLoading();

    String getDate();

    void loadDiet();
}
