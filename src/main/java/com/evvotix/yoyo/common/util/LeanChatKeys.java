/*
 * Holds an app identifier constant and builds namespaced keys by prefixing KEY_PREFIX.
 */
package com.evvotix.yoyo.common.util;

public class LeanChatKeys {
	
	public static final String APP_ID = "YOUR_APP_ID";
	private static final String KEY_PREFIX = "com.avoscloud.leanchatlib.";

	public static String buildKey(String str) {
		return KEY_PREFIX + str;
	}
	/**
	 * KEY_PREFIX is a compile-time constant, so it is already set when these initializers call
	 * buildKey.
	 */
	public static final String TOPBAR_COUNT_LEFT_KEY = buildKey("topbar_count_left");
	public static final String TOPBAR_COUNT_RIGHT_KEY = buildKey("topbar_count_right");
	public static final String MEMBER_USERID_KEY = buildKey("member_userid");
}
