/*
 * Fragment base that adds login checks, safe toasts, analytics aliases and dp conversion. Its
 * static dpToPx is also used by the Activity base.
 */
package com.evvotix.yoyo.common.base;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONObject;

/**
 * 带登录检查和提示的 Fragment 基类
 */
public class BaseFRCompat extends BaseFR {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 已登录返回 true, 否则打开登录页 */
    public boolean checkLogin() {
        // Passes the host Activity, which is null when the fragment is detached.
        return ToastNavigator.checkLogin(getActivity());
    }

    public boolean isLoggedIn() {
        return CommonUtils.isLoggedIn();
    }

    public void showToastIfAttached(String message) {
        // isAdded guards against a detached fragment, whose getActivity is null and could not show
        // a toast.
        if (isAdded()) {
            ToastNavigator.makeToast(getActivity(), message);
        }
    }

    public void showJsonMessage(JSONObject response) {
        // optString gives "" when errmsg is absent.
        showToastIfAttached(response.optString("errmsg"));
    }

    public void showError(VolleyError error) {
        if (isAdded()) {
            showToastIfAttached(VolleyErrors.getErrorMessage(error, getActivity()));
        }
    }

    public void logEvent(String eventId) {
        // logEvent and logClick both forward to BaseFR.trackEvent, so they also skip when
        // detached.
        trackEvent(eventId);
    }

    public void logClick(String eventId) {
        trackEvent(eventId);
    }

    public void dismissLoadingDialog() {
        LoadingDialog.dismissLoading();
    }

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
