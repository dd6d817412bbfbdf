package com.evvotix.yoyo.module.tutorial.tutorialDetail.view;

import org.json.JSONObject;

public interface DetailView {
    void hideLoading();


    void showLoading();

    void renderHeader(JSONObject detail);

    void showDownloadBar();

    void showLoadError();

    void showCourseJoined(JSONObject data);

    void showJoinError(JSONObject response);

    void showDownloadProgress(int progress);

    /**
     * Called by startCourse with the presenter's stored detail, which is null until a load has
     * succeeded.
     */
    void openCourse(JSONObject data);

    void showCourseQuit(JSONObject submitResult);
}
