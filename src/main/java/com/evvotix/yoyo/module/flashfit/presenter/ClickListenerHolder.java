package com.evvotix.yoyo.module.flashfit.presenter;

/**
 * Shared base that holds one ItemClickListener, so presenters and their inner holders can report
 * clicks.
 */
public class ClickListenerHolder {
	public ItemClickListener listener;

	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

}
