/*
 * Plain mutable holder for the values of one run. Most values are kept as strings, and the run
 * type is chosen from the three TYPE_ constants. The getter and setter pairs only read or write
 * their matching field, so nothing is validated or derived.
 */
package com.evvotix.yoyo.module.run.model;

public class RunData {

	/**
	 * Run type values stored in runType. TYPE_FREE equals the int default, so an instance built
	 * with the no-argument constructor reports a free run until setRunType is called.
	 */
	public static final int TYPE_FREE = 0;

	public static final int TYPE_TARGET = 1;

	public static final int TYPE_PARTNER = 2;

	/**
	 * These string fields start empty rather than null. The rule, cityMetre, nextCity and runId
	 * fields below stay null unless a constructor or setter fills them.
	 */
	private String step = "";
	private String starttime = "";
	private String endtime = "";
	private String metre = "";
	private String cityId = "";
	private String mapId = "";
	private String per = "";
	private String mapType = "";
	private String rule;
	private String cityMetre;
	private String nextCity;
	private String runId;
	/**
	 * tag starts at 1 and state at 0, while lap and runType take the int default of 0.
	 */
	private int tag = 1;
	private int state = 0;
	private int lap, runType;

	public RunData() {

	}

	public RunData(int runType) {
		super();
		this.runType = runType;
	}

	/**
	 * Fills the run-result fields in one call. Step, times and the map fields keep their
	 * empty-string defaults.
	 */
	public RunData(int runType, String runId, String rule, String cityMetre,
			String nextCity) {
		super();
		this.runType = runType;
		this.runId = runId;
		this.rule = rule;
		this.cityMetre = cityMetre;
		this.nextCity = nextCity;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getMapType() {
		return mapType;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setPer(String per) {
		this.per = per;
	}

	public int getTag() {
		return tag;
	}

	public void setLap(int lap) {
		this.lap = lap;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getPer() {
		return per;
	}

	public void setRunType(int runType) {
		this.runType = runType;
	}

	public void setMetre(String metre) {
		this.metre = metre;
	}

	public String getStep() {
		return step;
	}

	public void setEndtime(String endTime) {
		this.endtime = endTime;
	}

	public String getMetre() {
		return metre;
	}

	public void setStarttime(String startTime) {
		this.starttime = startTime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public int getLap() {
		return lap;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setCityMetre(String cityMetre) {
		this.cityMetre = cityMetre;
	}

	public int getRunType() {
		return runType;
	}

	public void setNextCity(String nextCity) {
		this.nextCity = nextCity;
	}

	public String getRunId() {
		return runId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getRule() {
		return rule;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getCityMetre() {
		return cityMetre;
	}

	public String getNextCity() {
		return nextCity;
	}

	public String getCityId() {
		return cityId;
	}

	public String getMapId() {
		return mapId;
	}

}
