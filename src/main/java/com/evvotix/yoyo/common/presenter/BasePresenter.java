/*
 * Holds the single shared instance, which is created when the class loads; its application stays
 * null until setApplication is called.
 */
package com.evvotix.yoyo.common.presenter;

import android.app.Application;

/**
 * 持有 Application, 方便 presenter 全局操作
 */
public class BasePresenter {

    private static final BasePresenter instance = new BasePresenter();
    private Application application;

    public static BasePresenter getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
