/*
 * Holds one JSONObject payload in its public data field for the receiver.
 */
package com.evvotix.yoyo.module.diet.event;

import org.json.JSONObject;

public class SearchDietsEvent {

	private static final String TAG = "SearchDietsEvents";
	public JSONObject data;
	public SearchDietsEvent(JSONObject data) {
		super();
		this.data = data;
	}	


	
	
}
