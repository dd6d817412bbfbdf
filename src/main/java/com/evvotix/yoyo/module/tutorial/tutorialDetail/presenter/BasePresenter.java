package com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter;

/**
 * A base Presenter with two basic methods <code>attachView</code> and <code>detachView</code>
 *
 */
public interface BasePresenter<V> {
    /**
     * DetailPresenter calls this from its own constructor.
     */
    void attachView(V view);
    void detachView();
}
