/*
 * Two-way contract between the detail screen and the request layer: the screen calls loadDetail,
 * startCourse, joinCourse and quitCourse, and DetailRequestImpl reports back through
 * onDetailLoaded, onLoadError, onCourseJoined, onJoinError and onCourseQuit.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter;

import android.content.Context;

import org.json.JSONObject;

public interface DetailPresenterContract {

    void loadDetail(Context context, String id);

    void onDetailLoaded(JSONObject data);

    void startCourse();

    void onLoadError();

    void onCourseJoined(JSONObject data);

    void onDownloadStarted();

    void onJoinError(JSONObject response);

    void onProgress(int progress);

    void quitCourse(Context context, String courseId, String action);

    void onCourseQuit(JSONObject data);

    void joinCourse(Context context, String courseId, String action, String isJoin, String isConfirm);
}
