package com.evvotix.yoyo.common.model;

/**
 * 跑步记录的每个点
 */
public class Point {
    /**
     * Every field is a string except second. mapType says which map the x and y values belong to.
     */
    public String mapType = "";//"高德地图"还是"百度地图"
    public String x = "";
    public String y = "";
    //里程 距离
    public String metre = "";
    //速度  配速
    public String speed = "";
    //当前时间
    public double second = 0;//时间戳
    //所耗卡路里    卡路里消耗
    public String cal = "";
    //状态   运动跑步状态
    public String state = "";
    //已完成
    public String finish = "";
    // 查配速用        完成要时间
    public String time = "";
    //步数
    public String step = "";
    //跑者id
    public String runnerId = "";
}
