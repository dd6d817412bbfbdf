/*
 * Callback with no arguments, fired for a single user or playback action.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface OnActionListener {
	public void onAction();
}
