package com.evvotix.yoyo.module.tutorial.tutorialDetail.view;

import org.json.JSONObject;

public interface DetailView {
    void hideLoading();


    void showLoading();

    void renderHeader(JSONObject detail);

    void showEmpty();

    void showLoadError();

    void showLoadedData(JSONObject data);

    void showError(JSONObject response);

    void showDownloadProgress(int progress);

    /**
     * Called by reload with the presenter's stored detail, which is null until a load has
     * succeeded.
     */
    void renderDetail(JSONObject data);

    void showSubmitted(JSONObject submitResult);
}
