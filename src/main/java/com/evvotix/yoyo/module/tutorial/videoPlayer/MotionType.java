/*
 * Enumerates the two motion kinds, counted repetitions (code 1) and timed (code 2), and maps
 * numeric codes back to them; any other code falls back to the counted kind.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

/**
 * 动作类型
 * 
 */
public enum MotionType {

	/** 次数 */
	motion(1), 
	/** 计时 */
	time(2);

	public static MotionType fromCode(int code) {
		MotionType value = MotionType.motion;
		switch (code) {
		case 1:
			value = MotionType.motion;
			break;
		case 2:
			value = MotionType.time;
			break;

		default:
			value = MotionType.motion;
			break;
		}
		return value;
	}

	private int code = 0;

	private MotionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code ;
	}
}
