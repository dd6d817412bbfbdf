/*
 * One city in a sequence: display data, distances to the neighbouring cities, x and y, and a
 * status. Numeric fields default to 1, except x and y, which start at 0.
 */
package com.evvotix.yoyo.common.model;

public class CircuitCity {
    /** 图标 */
    public String icon = "";
    /** 城市ID */
    public int cityCode = 1;
    /** 国家名称 */
    public String countryName = "";
    /** 城市名字 */
    public String cityName = "";
    /** 当前位置"现在位置城市" */
    public int currLocationCity = 1;
	/**当前距离下一个城市距离    nextCityDistance*/
    public int nextCityDistance = 1;
    /**当前距离离前一个城市距离    preCityDistance*/
    public int preCityDistance = 1;
    public float x = 0;
    public float y = 0;
    /** 完成状态 */
    public int status = 1;
}
