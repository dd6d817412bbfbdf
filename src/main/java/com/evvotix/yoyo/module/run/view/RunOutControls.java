/*
 * Declares a view contract for the outdoor run screen: readout setters and getters, the pause and
 * find-friend dialogs, timer and find-friend button visibility, and switching between running and
 * paused controls. Compared with RunOutView, it lacks updateGpsSignal, showStopDialog,
 * showExitDialog, onIdle and dismissDialog.
 */
package com.evvotix.yoyo.module.run.view;

import com.evvotix.yoyo.common.base.BaseACCompat;

/**
 * Not implemented by ACRunOut, which uses RunOutView.
 */
public interface RunOutControls {

    void showFindFriendDialog(int positiveTextId, int neutralBtnResId, String msg);

    String getDistanceText();

    String getTotalTimeText();

    void showDialog(int positiveTextId, int neutralBtnResId, String msg);

    BaseACCompat getActivity();

    void setDistanceText(String distance);

    void setTotalTimeText(String totalTime);

    void setCalorieText(String calorie);

    void setSpeedText(String speed);

    void setCountDownText(String time);

    void showRunningControls();

    void hideTimer();

    void showFindFriendButton();

    void hideFindFriendButton();

    void showPauseControls();

    void resumeRun();
}
