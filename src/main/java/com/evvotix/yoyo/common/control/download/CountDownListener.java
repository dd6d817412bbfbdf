/*
 * Callbacks for a countdown: one for each tick with the remaining milliseconds, and one when it
 * finishes.
 */
package com.evvotix.yoyo.common.control.download;

public interface CountDownListener {
	
	public void onFinish();
	
	public void onTick(long millisUntilFinished);
	
}
