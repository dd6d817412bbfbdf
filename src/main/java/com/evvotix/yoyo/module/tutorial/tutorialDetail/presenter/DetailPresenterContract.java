package com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter;

import android.content.Context;

import org.json.JSONObject;

/**
 * The model calls the on* methods and the view triggers the rest. onDetailLoaded may arrive twice
 * per load.
 */
public interface DetailPresenterContract {

    void loadDetail(Context context, String id);

    void onDetailLoaded(JSONObject data);

    void reload();

    void onLoadError();

    void onDataLoaded(JSONObject data);

    void onEmpty();

    void onDataError(JSONObject response);

    void onProgress(int progress);

    void submitForm(Context context, String courseId, String formId);

    void onFormSubmitted(JSONObject data);

    void submitRecord(Context context, String courseId, String recordId, String standardId, String score);
}
