/*
 * Callback reporting a motion's type with current and total values.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface OnProgressListener {
	public void onProgress(MotionType type, int currentTime, int totalTime);
}
