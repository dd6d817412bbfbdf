/*
 * Callback contract for the outdoor run screen. ACRunOut implements it and passes itself to
 * RunOutPresenter. In ACRunOut, each dialog method takes two string resource ids and a message,
 * and an id of 0 leaves that button out.
 */
package com.evvotix.yoyo.module.run.view;

import com.evvotix.yoyo.common.base.BaseACCompat;

public interface RunOutView {

    /**
     * In ACRunOut, a smaller radius lights more of the four bars, and a radius of 200 or more
     * lights none.
     */
    void updateGpsSignal(float radius);

    void showFindFriendDialog(int fcRunning, int g_btn_cancel, String find_friend_tips);

    String getDistanceText();

    void showStopDialog(int finish_run, int continue_run, String stop_run_msg);

    String getTotalTimeText();

    void showExitDialog(int exit_run, int continue_run, String stop_run_msg);

    void onIdle();

    void setDistanceText(String distance);

    void setTotalTimeText(String totalTime);

    void setCalorieText(String calorie);

    void setSpeedText(String speed);

    void setCountDownText(String time);

    void showRunningControls();

    void resumeRun();

    void hideTimer();

    void showFindFriendButton();

    void hideFindFriendButton();

    void showPauseControls();

    void dismissDialog();

    BaseACCompat getActivity();

    void showDialog(int run_state, int run_out, String run_pause_msg);
}
