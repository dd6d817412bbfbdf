package com.evvotix.yoyo.common.base;

/**
 * ACMain 通知各页面登录状态变化: onFailure 为已登录, onSuccess 为已退出
 */
public interface ResultListener {
    void onSuccess();

    void onFailure();
}
