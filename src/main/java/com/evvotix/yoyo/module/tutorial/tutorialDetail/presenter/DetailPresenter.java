/*
 * Sits between the course detail screen and DetailRequestImpl: calls from the screen are forwarded
 * to the request, and results from the request are forwarded to the view. The constructor attaches
 * the view before creating the request with this presenter as its callback. The last loaded detail
 * is kept in course for startCourse. After detachView, the view, request and course are all null,
 * and every on- callback then does nothing.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter;

import android.content.Context;

import com.evvotix.yoyo.module.tutorial.tutorialDetail.model.DetailRequestImpl;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.view.DetailView;

import org.json.JSONObject;

public class DetailPresenter implements DetailPresenterContract, BasePresenter<DetailView> {


    /**
     * Last detail delivered by onDetailLoaded; it is null before any load and after detachView.
     */
    public JSONObject course;
    DetailView view;
    DetailRequestImpl request;

    public DetailPresenter(DetailView view) {
        this.attachView(view);
        this.request = new DetailRequestImpl(this);
    }

    @Override
    public void onLoadError() {
        // This null check, and the ones in the other callbacks, drop replies that arrive after
        // detachView.
        if (view != null) {
            view.showLoadError();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (view != null) {
            view.showDownloadProgress(progress);
        }
    }

    @Override
    public void loadDetail(Context context, String id) {
        // Unlike the callbacks, this uses view and request without a check, so it must be called
        // only while a view is attached.
        view.showLoading();
        request.loadDetail(context, id);
    }

    @Override
    public void quitCourse(Context context, String courseId, String action) {
        request.quitCourse(context, courseId, action);
    }

    @Override
    public void joinCourse(Context context, String courseId, String action, String isJoin, String isConfirm) {
        request.joinCourse(context, courseId, action, isJoin, isConfirm);
    }

    @Override
    public void attachView(DetailView view) {
        this.view = view;
    }

    @Override
    public void onDetailLoaded(JSONObject data) {
        if (view != null) {
            view.hideLoading();
            view.renderHeader(data);
            // course is kept only while a view is attached, and startCourse renders the last value
            // stored.
            course = data;
        }
    }

    @Override
    public void startCourse() {
        // Passes course even when it is null, and needs a view to still be attached.
        view.openCourse(course);
    }

    @Override
    public void onCourseJoined(JSONObject data) {
        // Guards on request rather than view; detachView clears both, so a join reply that arrives
        // late is dropped.
        if (request != null) {
            view.showCourseJoined(data);
        }
    }

    @Override
    public void onDownloadStarted() {
        if (view != null) {
            view.showDownloadBar();
        }
    }

    @Override
    public void onJoinError(JSONObject response) {
        if (view != null) {
            view.showJoinError(response);
        }
    }

    @Override
    public void detachView() {
        // Clearing request does not cancel a reply already in flight, because that reply still
        // holds this presenter; that is why every callback checks for null.
        this.view = null;
        this.request = null;
        this.course = null;
    }

    @Override
    public void onCourseQuit(JSONObject data) {
        if (view != null) {
            view.showCourseQuit(data);
        }
    }
}
