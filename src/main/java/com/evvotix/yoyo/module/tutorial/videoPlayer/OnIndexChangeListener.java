/*
 * Callback that receives the index of a combo when its state changes.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface OnIndexChangeListener {
	public void onIndexChanged(int index);
}
