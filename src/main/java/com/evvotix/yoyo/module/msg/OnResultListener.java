/*
 * Callback pair reporting whether an operation succeeded or failed.
 */
package com.evvotix.yoyo.module.msg;

/**
 * 操作结果的回调
 */
public interface OnResultListener {
    public void onSuccess();

    public void onFailure();
}
