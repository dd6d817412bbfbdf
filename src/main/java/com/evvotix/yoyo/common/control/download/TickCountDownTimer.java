/*
 * Adapts Android's CountDownTimer to a CountDownListener by forwarding each tick and the finish
 * event; the listener must not be null, since neither callback checks it.
 */
package com.evvotix.yoyo.common.control.download;

import android.os.CountDownTimer;

public class TickCountDownTimer extends CountDownTimer {

	CountDownListener listener =null;
	
	public TickCountDownTimer(long millisInFuture, long countDownInterval,CountDownListener listener) {
		super(millisInFuture, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onFinish() {
		this.listener.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.listener.onTick(millisUntilFinished);
	}

}
