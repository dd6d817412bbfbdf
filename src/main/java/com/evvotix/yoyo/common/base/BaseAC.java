/*
 * Base of every Activity: it counts requests in progress so the shared loading dialog stays up
 * until the last one ends.
 */
package com.evvotix.yoyo.common.base;

import android.support.v7.app.AppCompatActivity;

import com.evvotix.yoyo.common.control.LoadingDialog;

/**
 * 所有 Activity 的基类
 */
public class BaseAC extends AppCompatActivity {

    /** 正在进行、需要显示加载中的请求数 */
    private int loadingCount = 0;

    /** 请求开始: 显示加载中 */
    public void beginLoading() {
        loadingCount++;
        LoadingDialog.showLoading(this);
    }

    /** 请求结束: 没有进行中的请求时关闭加载中 */
    public void endLoading() {
        // Each beginLoading needs a matching endLoading: after two begins, the first end leaves 1
        // and keeps the dialog shown. Clamping to 0 keeps an extra end from making the count
        // negative.
        if (--loadingCount <= 0) {
            loadingCount = 0;
            LoadingDialog.dismissLoading();
        }
    }
}
