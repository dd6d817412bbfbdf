package com.evvotix.yoyo.module.tutorial.videoPlayer;

/**
 * 
 * 一个动作的属性,可以是计时或是次数
 * 
 */
public class Motion {
	/** 动作ID */
	public String id = "";
	/** 动作名称 */
	public String title = "";
	/** 动作类型 */
	public MotionType type = MotionType.motion;
	/** 动作间隔秒 */
	public int sleep = 0;
	/** 动作重复次数 */
	public int count = 0;
	/** 消耗卡路里计算因子 */
	public int calorieFactor = 10;
	/** 动作单次持续毫秒 */
	public int unitElapsed = 0;
	/** 本动作总持续毫秒 */
	public int elapsed = 0;
	/** 动作Loop视频文件名 */
	public String videoFile = "";
	/** 动作音效文件 */
	public String audioFile = "";
	
}
