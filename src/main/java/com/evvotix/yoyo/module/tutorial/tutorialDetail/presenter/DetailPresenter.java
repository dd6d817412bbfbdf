package com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter;

import android.content.Context;

import com.evvotix.yoyo.module.tutorial.tutorialDetail.model.DetailRequestImpl;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.view.DetailView;

import org.json.JSONObject;

public class DetailPresenter implements DetailPresenterContract, BasePresenter<DetailView> {


    public JSONObject course;
    DetailView view;
    DetailRequestImpl request;

    /**
     * The view is attached first. The request keeps a reference back to this presenter.
     */
    public DetailPresenter(DetailView view) {
        this.attachView(view);
        this.request = new DetailRequestImpl(this);
    }

    @Override
    public void onLoadError() {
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
        // With cached detail, hideLoading runs before this call returns, because the cache is
        // replayed synchronously.
        view.showLoading();
        request.loadDetail(context, id);
    }

    @Override
    public void submitForm(Context context, String courseId, String formId) {
        request.submitForm(context, courseId, formId);
    }

    @Override
    public void submitRecord(Context context, String courseId, String partId, String recordId, String standardId) {
        request.submitRecord(context, courseId, partId, recordId, standardId);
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
            // course is kept only while a view is attached, and reload renders the last value
            // stored.
            course = data;
        }
    }

    @Override
    public void reload() {
        view.renderDetail(course);
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        if (request != null) {
            view.showLoadedData(data);
        }
    }

    @Override
    public void onEmpty() {
        if (view != null) {
            view.showEmpty();
        }
    }

    @Override
    public void onDataError(JSONObject response) {
        if (view != null) {
            view.showError(response);
        }
    }

    @Override
    public void detachView() {
        // After this, callbacks that check view or request do nothing.
        this.view = null;
        this.request = null;
        this.course = null;
    }

    @Override
    public void onFormSubmitted(JSONObject data) {
        if (view != null) {
            view.showSubmitted(data);
        }
    }
}
