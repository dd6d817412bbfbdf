/*
 * Contract for a course player: it receives course detail JSON, a title and a motion list, exposes
 * the current motion, and offers playback and visibility calls. It accepts one listener for each
 * user action and each progress report. Plain actions, combo index changes and progress reports
 * each use their own listener type.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Controls of a course player: motions, playback and the listeners for user actions.
 */
public interface TutorialControl {
    void parseDetail(JSONObject detailJson);

    void setTitle(String title);

    void setMotions(ArrayList<Motion> motions);

    ArrayList<Motion> getMotions();

    Motion getCurrentMotion();

    void loadCurrentMotion();

    void setMotionTitle(String title);

    void setCountText(String text);

    void setControlsVisible(boolean enable);

    int getTickCount();

    void startCountdown();

    void startCombo();

    void pause();

    void resume();

    void stop();

    void release();

    void setOnStartListener(OnActionListener listener);

    void setOnCloseListener(OnActionListener listener);

    void setOnPauseListener(OnActionListener listener);

    void setOnPrevListener(OnActionListener listener);

    void setOnNextListener(OnActionListener listener);

    void setOnFinishListener(OnActionListener listener);

    /**
     * Combo reset and combo finish report an index through OnIndexChangeListener instead of a
     * plain action.
     */
    void setOnComboResetListener(OnIndexChangeListener listener);

    void setOnComboFinishListener(OnIndexChangeListener listener);

    void setOnProgressListener(OnProgressListener listener);

    void setOnStepProgressListener(OnProgressListener listener);

    void setOnStatusListener(OnProgressListener listener);
}
