/*
 * Serializable city-run result: the run id, the distance covered as a string, and a next-city
 * entry that defaults to null.
 */
package com.evvotix.yoyo.common.model;

import java.io.Serializable;

/**
 * 城市跑返回的对象信息
 */
public class RunWorldResultModel implements Serializable {

    //run_id	跑步任务id
	public String run_id = "";
    //city_metre	跑者已经跑完的距离数
	public String city_metre = "";
    //next_city	下一个城市信息
	public NextCity next_city = null;
	public static class NextCity{
		public String rank_cnt = "";
		public String run_days = "";
		//城市id
		public String city_id = "";
	}
}
