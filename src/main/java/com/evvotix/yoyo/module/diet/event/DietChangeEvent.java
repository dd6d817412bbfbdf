/*
 * Carries one message; ACDietWithPager logs it and reloads the current page.
 */
package com.evvotix.yoyo.module.diet.event;

public class DietChangeEvent {
	private static final String TAG = "DietChangeEvent";
	public String message;



	public DietChangeEvent(String message) {
		super();
		this.message = message;
	}


}
