/*
 * Fragment base that sends analytics through the host Activity and gives subclasses a visibility
 * hook.
 */
package com.evvotix.yoyo.common.base;

import android.support.v4.app.Fragment;

import com.evvotix.yoyo.common.util.CommonUtils;

/**
 * Fragment 基类
 */
public class BaseFR extends Fragment {

    /** 统计事件 */
    public void trackEvent(String eventId) {
        // Detached fragments have no Activity, so the event is dropped instead of failing.
        if (getActivity() != null) {
            CommonUtils.logUmengEvent(getActivity(), eventId);
        }
    }

    /** 页面对用户不可见时, 子类可覆盖 */
    public void onUserInvisible() {
    }
}
