/*
 * Shared constants: intent-extra keys, the fallback body weight and "per" value that RunnerService
 * writes into run records, and a set of numeric limits.
 */
package com.evvotix.yoyo.module.run;

/**
 * 活动传递数据时的key
 * 
 */
public class RunConstants
{

    public static final String RECORD_KEY = "record";
    public static final String TAG_KEY = "tag";
    // 找跑友活动用到的key
    public static final String FIND_RUN_FRIEND_KEY = "findrunfriend";

    /**
     * Kept as a string because RunnerService parses it with Float.parseFloat when the stored
     * weight is "0".
     */
    public static final String DEFAULT_WEIGHT = "50";
    public static final String DEFAULT_PER = "20";
	public static final int LIMIT_100 = 100;
	public static final int LIMIT_50 = 50;
	public static final int LIMIT_200 = 200;
	public static final int LIMIT_1000 = 1000;
	public static final int LIMIT_50_B = 50;
	public static final int LIMIT_355 = 355;
	public static final int LIMIT_33 = 33;
	public static final int LIMIT_1000_B = 1000;
}
