/*
 * Background service that records one run at a time and is driven through its binder stub.
 * setModel picks location, steps or both; startRun starts those sources, a one-second refresh
 * timer, a foreground notification and a wake lock; pauseRun and resumeRun add up paused time;
 * stopRun tears everything down and starts a blank record. AMap fixes reach onLocationChanged and
 * are filtered, speed-capped and pair-averaged in recordLocation. Accelerometer steps arrive
 * through StepCounter, and on indoor runs updateRecordByStep derives distance from them. Run
 * state, model, record, times and distance sit in static fields, and every update reaches the UI
 * as a broadcast restricted to this app's package.
 */
package com.evvotix.yoyo.module.run;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.control.stepcount.StepCounter;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RunnerService extends Service implements AMapLocationListener {
	private static final String TAG = "RunnerService";
	private final static int NOTIFICATION_ID = 1339;
	public static final int MODEL_UNSET = -1;
	public static final int STATE_STOPPED = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int MODEL_LOCATION = 0;
	public static final int MODEL_STEP = 1;
	public static final int MODEL_LOCATION_STEP = 2;
	public static final String LOG_TAG = "log_tag";

	private CrashReceiver crashReceiver;
	/**
	 * Being static, this and the fields below outlive one service instance in the same process;
	 * onDestroy resets runModel but not runState or currentRecord.
	 */
	private static int runModel = MODEL_UNSET;// 当前跑步的类型
	private static boolean isRunIn = true;// 是否是室内跑，控制跑步数据计算
	/**
	 * While false, onLocationChanged records every valid fix, even a repeated coordinate; once
	 * true, a fix is recorded only if its latitude or longitude differs from the last one seen.
	 */
	private static boolean gotGpsStartPointFlag = false;// 防止在没有得到GPS定点之前先加了配速点
	private static ScheduledExecutorService scheduler = null;
	private static int runState = STATE_STOPPED;// 当前跑步的状态
	private static SensorManager sensorManager;
	private static StepCounter stepCounter;// 计步传感器的监听器
	private static RunRecord currentRecord;// 当前跑步的记录
	private static long startTime;// 开始跑步的时间
	private static long totalTime;// 总时间
	/**
	 * Metres, written by recordLocation from GPS gaps or overwritten wholesale from the step count
	 * by updateRecordByStep; the timer broadcasts it each second.
	 */
	public static float distance = 0;// 运动距离，单位是米
	private double lastLongitude;
	private double lastLatitude;
	private long lastChangeTime;
	private int step;
	private int lastStep;
	private PowerManager.WakeLock wakeLock;// 唤醒锁，防止CPU休眠
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private long pauseStartTime = 0l;// 暂停的开始时间
	/**
	 * Sum of all finished pauses in ms, subtracted from wall-clock elapsed time both in the timer
	 * and in recordLocation.
	 */
	private long pausedDuration = 0l;// 暂停的总时长
	/**
	 * After the first stored point, fixes are buffered here and stored only in averaged pairs.
	 */
	private List<LatLng> pendingPoints = new ArrayList<LatLng>();// 待存数据缓存
	/**
	 * In exact mode recordLocation ignores non-GPS fixes until the first GPS fix, which clears
	 * earlier points and sets gpsStarted; gotStartPoint turns true once that point is stored.
	 */
	private boolean isExact = false;// 是否是精确模式
	private boolean gotStartPoint = false;// 是否采集到起跑点
	private boolean gpsStarted = false;// 是否开启了GPS
	/**
	 * 实现跑步服务的stub
	 */
	private final IRunnerService.RunnerServiceStub binder = new IRunnerService.RunnerServiceStub() {

		@Override
		public RunRecord getRunRecord() throws RemoteException {
			// Timing is copied in on each read; totalTime is whatever the timer last computed.
			currentRecord.starttime = startTime;
			currentRecord.totalTime = totalTime;
			return currentRecord;
		}

		@Override
		public void setModel(int model) throws RemoteException {
			runModel = model;
			Logger.debug(TAG, "setModel=" + model);
		}

		@Override
		public void setRunRecord(RunRecord record) {
			currentRecord = record;
		}

		@Override
		public void setMapId(String mapid) {
			// Relies on currentRecord being non-null; setRunRecord stores whatever it is passed.
			currentRecord.mapid = mapid;
		}

		@Override
		public void setIsRunIn(boolean isRunIn) throws RemoteException {
			RunnerService.isRunIn = isRunIn;
			Logger.debug(TAG, "setIsRunIn=" + isRunIn);
		}

		@Override
		public void stopRun() throws RemoteException {
			// 暂停状态时再次点击停止，进入保存流程，应释放CPU唤醒锁和屏幕唤醒锁
			releaseWakeLock();
			// 重置所有数据
			runState = STATE_STOPPED;
			// The counter is disabled and zeroed, then its listener unregistered and the object
			// dropped, so the next startStepCount builds a fresh StepCounter.
			setStepFlag(false);
			resetStepCount();
			stopStepCount();
			stopLocation();
			if (scheduler != null) {
				// Stops the refresh task; nulling it lets the next startRun create a new executor.
				scheduler.shutdownNow();
				scheduler = null;
			}
			hideNotification();
			// The finished record is discarded here, so clients must call getRunRecord before
			// stopRun.
			currentRecord = new RunRecord();
			startTime = totalTime = pausedDuration = 0;
			lastLatitude = lastLongitude = 0;
			lastChangeTime = 0;
			step = lastStep = 0;
			distance = 0;
			pendingPoints.clear();
			isExact = gotStartPoint = gpsStarted = gotGpsStartPointFlag = false;
			minutePoints.clear();
			Logger.debug(TAG, "========stop========");
		}

		@Override
		public void setTag(int tag) {
			currentRecord.tag = tag;
		}

		@Override
		public void setCityId(String cityId) {
			currentRecord.cityId = cityId;
		}

		@Override
		public void setStepFlag(boolean flag) throws RemoteException {
			// Only toggles counting; the sensor listener stays registered. With no counter this
			// only logs.
			if (stepCounter != null)
				stepCounter.counting = flag;
			Logger.debug(TAG, "setStepFlag=" + flag);
		}

		@Override
		public void pauseRun() throws RemoteException {
			// 计步和定位，只设置标记，不停止
			setStepFlag(false);
			// Location updates keep arriving, but onLocationChanged drops them while paused and
			// the timer skips its ticks, so totalTime freezes.
			runState = STATE_PAUSED;
			pauseStartTime = System.currentTimeMillis();
			Logger.debug(TAG, "========pause========" + startTime + "," + totalTime);
		}

		@Override
		public void setIsExact(boolean flag) {
			isExact = flag;
			Logger.debug(TAG, "setIsExact=" + flag);
		}

		@Override
		public void startRun() throws RemoteException {
			// 如果已经是运动状态，不重新初始化数据
			if (runState == STATE_RUNNING || runState == STATE_PAUSED)
				return;
			// 判断跑步模式，并初始化
			switch (runModel) {
			case MODEL_LOCATION:
				RunnerService.this.startLocation();
				break;
			case MODEL_STEP:
				setStepFlag(true);
				startStepCount();
				break;
			case MODEL_LOCATION_STEP:
				RunnerService.this.startLocation();
				setStepFlag(true);
				startStepCount();
				break;
			default:
				break;
			}
			startTime = System.currentTimeMillis();
			runState = STATE_RUNNING;
			showNotification();
			Intent intent = new Intent();
			intent.setAction("repeating");
			// 启动定时器，刷新运动数据
			Runnable taskHello = new Runnable() {
				public void run() {
					if (runState == STATE_RUNNING) {
						// Elapsed time minus finished pauses: started at t=0, paused 30 s in
						// total, at t=100 s this gives 70 000 ms.
						totalTime = System.currentTimeMillis() - startTime;
						if (pausedDuration > 0) {
							Logger.debug(TAG, "减去暂停时间" + pausedDuration);
							totalTime -= pausedDuration;
						}
						// 将运动数据存入intent中，用于activity获得
						Intent intent = new Intent("com.evvotix.yoyo.action.RUN_REFRESH");
						intent.setPackage(getPackageName());
						Logger.info(TAG, "ACTION_RUN_REFRESH,mTotalTime = " + totalTime + ",step="
								+ currentRecord.step);
						intent.putExtra("time", totalTime);
						intent.putExtra("distance", distance);
						sendBroadcast(intent);
					}
				}
			};
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// First tick after 1 s, then every second, on the executor's own thread rather than
			// the main thread.
			scheduler.scheduleAtFixedRate(taskHello, 1, 1, TimeUnit.SECONDS);
			acquireWakeLock();
			Logger.debug(TAG, "========start========");
		}

		@Override
		public void setIsGotGpsStartPoint(boolean flag) {
			gotGpsStartPointFlag = flag;
			Logger.debug(TAG, "setIsGotGPSStartPoint=" + flag);
		}

		@Override
		public void resumeRun() throws RemoteException {
			setStepFlag(true);
			runState = STATE_RUNNING;
			Logger.debug(TAG, "========resume========");
			// Adds the pause that just ended: paused at 40 000 ms of wall time and resumed at 55
			// 000 ms adds 15 000 ms.
			long thisPausedTime = System.currentTimeMillis() - pauseStartTime;
			pausedDuration += thisPausedTime;
			pauseStartTime = 0;
		}

		@Override
		public void startLocation() throws RemoteException {
			RunnerService.this.startLocation();
			Logger.debug(TAG, "startLocation");
		}

		@Override
		public void stopLocation() throws RemoteException {
			RunnerService.this.stopLocation();
			Logger.debug(TAG, "stopLocation");
		}

		@Override
		public void stopStepCount() throws RemoteException {
			RunnerService.this.stopStepCount();
			Logger.debug(TAG, "stopStepCount");
		}

		@Override
		public void resetStepCount() throws RemoteException {
			// Zeroes only the counter's own count; step and currentRecord.step keep their values
			// until the next onStep.
			if (stepCounter != null)
				stepCounter.setStepCount(0);
			Logger.debug(TAG, "resetStepCount");
		}

		@Override
		public long getTotalTime() {
			return totalTime;
		}

		@Override
		public int getRunState() {
			return runState;
		}
	};

	/***
	 * 取前两个点的平均值，并清空列表
	 * 
	 * @param points
	 * @return
	 */
	private LatLng averageLatLng(List<LatLng> points) {
		// Reads indices 0 and 1, so the list must hold at least two points, and any beyond those
		// are dropped by the clear; (30.0, 120.0) and (30.2, 120.2) give (30.1, 120.1).
		double positionX = 0;
		double positionY = 0;
		for (int i = 0; i < 2; i++) {
			LatLng point = points.get(i);
			positionX += point.latitude;
			positionY += point.longitude;
		}
		points.clear();
		return new LatLng(positionX / 2, positionY / 2);
	}

	/**
	 * 将定位点存入record中
	 * 
	 * @param mapLocation
	 * @param record
	 */
	private void recordLocation(AMapLocation mapLocation, RunRecord record) {
		// 更新时间信息
		record.starttime = startTime;
		record.totalTime = totalTime;
		// Exact-mode gate: until a start point is stored, non-GPS fixes are ignored, and the first
		// GPS fix wipes points stored earlier so the track starts at a GPS position.
		if (!gotStartPoint && !gpsStarted && isExact) {
			if (!"gps".equals(mapLocation.getProvider()))
				return;
			record.pointsList.clear();
			gpsStarted = true;
		}
		int currentIndex;
		// The accuracy limit (metres) applies only once a point exists, so the first fix is kept
		// however inaccurate it is.
		if ((currentIndex = record.pointsList.size()) > 0
				&& mapLocation.getAccuracy() > 30f)// 已有点且精度大于30时，不记录
			return;
		double latitude = mapLocation.getLatitude();
		double longitude = mapLocation.getLongitude();
		Position position = new Position();
		position._position = new LatLng(latitude, longitude);
		// 计时时间
		long currentTime = System.currentTimeMillis() - startTime - pausedDuration;
		// 两点之间距离
		float gap = 0f;
		if (currentIndex > 0) {
			gap = AMapUtils.calculateLineDistance(record.pointsList.get(currentIndex - 1)._position,
					position._position);
			// 速度过快处理
			float seconds = (float) (currentTime / 1000) - (float) record.pointsList.get(currentIndex - 1).second;
			// Caps speed at 50 m/s by pulling the point back along the line from the previous
			// point: previous at 10 s, now 12 s, gap 200 m gives 100 m/s, so maxGap is 100, the
			// factor is 0.5, the point moves halfway back and gap becomes 100.
			float maxGap = 50f * seconds;
			if (seconds != 0 && gap != 0 && gap / seconds > 50f) {
				double latDelta = latitude - record.pointsList.get(currentIndex - 1)._position.latitude;
				double lngDelta = longitude - record.pointsList.get(currentIndex - 1)._position.longitude;
				position._position = new LatLng(latitude - latDelta * (1 - maxGap / gap), longitude - lngDelta
						* (1 - maxGap / gap));
				gap = maxGap;
			}
			// Every first fix of a pair returns here without adding distance; on the second, the
			// two are averaged and stored, but only the gap from the last stored point to the
			// second raw fix is added.
			pendingPoints.add(position._position);
			if (pendingPoints.size() < 2) {
				return;
			} else {
				// 一次存入两个点，取其平均值
				position._position = averageLatLng(pendingPoints);
				pendingPoints.clear();
			}
		}
		distance += gap;
		// 计算配速
		String pace;
		// totalTime stays 0 until the first timer tick, so a point stored in the first second gets
		// zeroed pace, time, step and metre and never becomes a km point.
		if (totalTime == 0) {
			pace = "00'00''";
			position.second = 0;
			position.step = "0";
			position.metre = "0";
		} else {
			pace = CommonUtils.formatPace(distance / 1000f, currentTime / 1000);
			position.second = currentTime / 1000;
			position.step = "" + record.step;
			position.metre = "" + (int) distance;
			int km = (int) (distance / 1000f);
			// One km point is added per call once the whole-km count exceeds the number stored: at
			// 2350 m with one stored, this position becomes the second; a single jump across two
			// km boundaries adds only one.
			if (km >= 1 && record.kmPoints.size() < km) {
				record.kmPoints.add(position);
			}
		}
		// 记录跑步数据
		record.metre = "" + (int) distance;
		record.pace = pace;
		// Milliseconds per metre, which equals seconds per km: 600 000 ms over 2000 m gives 300.
		record.averPace = "" + (int) (distance != 0 ? (float) currentTime / distance : 0);
		record.pointsList.add(position);
		// 计算热量
		String weight = AppSettings.getWeight().equals("0") ? RunConstants.DEFAULT_WEIGHT : AppSettings.getWeight();
		record.cal = "" + (int) (Float.parseFloat(weight) * ((float) distance / 1000) * 1.036);
		record.totalDistance = (float) distance / 1000;
		record.second = currentTime / 1000;
		// 获得了起点，通知界面
		if (gpsStarted && currentIndex == 0) {
			gotStartPoint = true;
			Intent startPointIntent = new Intent("com.evvotix.yoyo.action.GOT_GPSSTARTPOINT");
			startPointIntent.setPackage(getPackageName());
			sendBroadcast(startPointIntent);
		}
	}

	/**
	 * 广播当前的位置点
	 * 
	 * @param location
	 */
	private void broadcastLocation(AMapLocation location) {
		if (runState != STATE_PAUSED) {
			// 广播新位置
			Intent intent = new Intent("com.evvotix.yoyo.action.LOCATION_CHANGED");
			intent.setPackage(getPackageName());
			intent.putExtra("accuracy", location.getAccuracy());
			intent.putExtra("lng", location.getLongitude());
			intent.putExtra("lat", location.getLatitude());
			intent.putExtra("provider", location.getProvider());
			sendBroadcast(intent);
		}
	}

	/**
	 * 根据步数更改当前运动记录
	 * 
	 * @param record
	 */
	private void updateRecordByStep(RunRecord record) {
		record.starttime = startTime;
		record.totalTime = totalTime;
		// 通过步数计算距离
		distance = CommonUtils.stepsToMetres(Integer.parseInt(record.step));
		// 计算热量
		record.cal = "" + CommonUtils.calcCalories(distance);
		// 计算距离、配速
		record.totalDistance = distance / 1000;
		// Written as a float string such as "1234.5", unlike the integer string recordLocation
		// stores.
		record.metre = "" + distance;
		record.per = RunConstants.DEFAULT_PER;
		record.second = totalTime / 1000;
		// Seconds per km: 600 s over 2000 m gives 300.
		record.averPace = "" + (distance > 0 ? (int) ((double) (totalTime / 1000) / (distance / 1000)) : 0);
		int thisDistance = (int) distance;
		int pointsSize = record.pointsList.size();
		double thisSecond = (totalTime / 1000);
		// 每分钟记录一个点
		if (thisSecond % 60 == 0 && thisSecond / 60 > 0) {
			Position pt = new Position();
			pt.step = "" + record.step;
			pt.second = thisSecond;
			pt.metre = "" + thisDistance;
			// 比较时间是否一致，一致就替换沿途数据（替换是为了改变步数）
			if (!minutePoints.containsKey(thisSecond)) {
				minutePoints.put(thisSecond, null);
			} else {
				record.pointsList.remove(pointsSize - 1);
			}
			record.pointsList.add(pt);
		}
		// Same km rule as recordLocation, but the point carries no position.
		int km = (int) ((double) distance / 1000);
		int kmSize = record.kmPoints.size();
		if (km > 0 && kmSize < km) {
			Position pt = new Position();
			pt.step = "" + record.step;
			pt.second = thisSecond;
			pt.metre = "" + thisDistance;
			record.kmPoints.add(pt);
		}
	}

	/**
	 * Only the keys are used, as a set of minutes already recorded; stopRun clears it.
	 */
	private HashMap<Double, Position> minutePoints = new HashMap<Double, Position>();;
	StringBuffer logBuffer = new StringBuffer();

	/**
	 * 步数发生了变化
	 * 
	 * @param currentStep
	 */
	private void updateStep(int currentStep) {
		// Ignored while paused; otherwise the count goes into both the field and the record and is
		// broadcast as STEP_CHANGED.
		if (runState != STATE_PAUSED) {
			this.step = currentStep;
			currentRecord.step = "" + step;
			Intent intent = new Intent("com.evvotix.yoyo.action.STEP_CHANGED");
			intent.setPackage(getPackageName());
			intent.putExtra("data", currentStep);
			sendBroadcast(intent);
		}
	}

	/**
	 * 开启计步传感器
	 */
	private void startStepCount() {
		// Created once per run and reused until stopStepCount drops it. Accelerometer samples at
		// the fastest rate go to StepCounter, which reports counts to onStep.
		if (stepCounter == null) {
			stepCounter = new StepCounter();
			stepCounter.setListener(new StepCounter.StepListener() {
				@Override
				public void onStep(int currentStep) {
					// On indoor runs the record is rebuilt from steps before the new count is
					// stored.
					if (currentStep > 0) {
						if (isRunIn) {
							updateRecordByStep(currentRecord);
						}
						updateStep(currentStep);
					}
				}

			});
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(stepCounter, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * 停止计步传感器
	 */
	private void stopStepCount() {
		if (stepCounter != null && sensorManager != null)
			sensorManager.unregisterListener(stepCounter);
		stepCounter = null;
		sensorManager = null;
	}

	/**
	 * 开启定位服务
	 */
	private void startLocation() {
		// The client is built once and reused: high accuracy, GPS first, a fix every 1000 ms, no
		// address. stopLocation only stops it; onDestroy destroys it.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			if (locationOption == null) {
				locationOption = new AMapLocationClientOption();
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				locationOption.setGpsFirst(true);// 优先使用GPS定位
				locationOption.setInterval(1000);
				locationOption.setNeedAddress(false);
			}
			locationClient.setLocationOption(locationOption);
			locationClient.setLocationListener(this);
		}
		locationClient.startLocation();
	}

	/**
	 * 停止定位服务
	 */
	private void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	/**
	 * 获得唤醒锁
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// On MIUI the lock is a screen-dim wake lock, elsewhere a partial one, both combined
			// with ON_AFTER_RELEASE.
			int flag = PowerManager.ON_AFTER_RELEASE;
			if (CommonUtils.isMiui()) {
				flag |= PowerManager.SCREEN_DIM_WAKE_LOCK;
			} else {
				flag |= PowerManager.PARTIAL_WAKE_LOCK;
			}
			wakeLock = pm.newWakeLock(flag, TAG);
			if (wakeLock != null)
				wakeLock.acquire();
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 显示notification保持service运行
	 */
	public void showNotification() {
		Intent intent;
		// isRunIn is read here, during startRun, so setIsRunIn must come first for the
		// notification to open the matching activity.
		if (isRunIn) {
			intent = new Intent(this, ACRunIn.class);
		} else {
			intent = new Intent(this, ACRunOut.class);
		}
		intent.putExtra("mIsNeed321", false);
		PendingIntent test = PendingIntent.getActivity(this, 0, intent, 0);
		String title = isRunIn ? "室内跑步" : "室外跑步";
		int iconId = isRunIn ? R.drawable.ic_slim_feed_runin : R.drawable.ic_slim_feed_runout;
		Notification notification = new Notification.Builder(this).setSmallIcon(iconId).setTicker("闪瘦跑步")
				.setContentTitle(title).setPriority(Notification.PRIORITY_HIGH).setContentText("跑步正在进行中....")
				.setContentIntent(test).setOngoing(true).build();
		// Promotes the service to the foreground with an ongoing notification; hideNotification
		// removes both.
		startForeground(NOTIFICATION_ID, notification);
	}

	public void logLocation(AMapLocation location) {
		if (location != null) {
			String msg;
			// Each fix adds one line; once the buffer already holds 1024 or more characters, the
			// new line is appended, a copy goes to saveLog and the buffer is emptied.
			if (logBuffer.length() >= 1024) {
				msg = "[location:" + location.getLatitude() + "  " + location.getLongitude() + "]_" + "Accuracy:"
						+ location.getAccuracy() + "_Provider:" + location.getProvider() + "\n";
				logBuffer.append(msg);
				saveLog(new StringBuffer(logBuffer));
				logBuffer.delete(0, logBuffer.length());
			} else {
				msg = "[location:" + location.getLatitude() + "  " + location.getLongitude() + "]_" + "Accuracy:"
						+ location.getAccuracy() + "_Provider:" + location.getProvider() + "\n";
				logBuffer.append(msg);
			}
		}
	}

	public void saveLog(final StringBuffer result) {
		// Each call starts its own thread and appends to a file in the app's internal files
		// directory, creating it if needed; the copy it receives is unaffected by clearing
		// logBuffer.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file;
				file = new File(getFilesDir(), "yoyo_app_run_logs.txt");
				if (!file.exists()) {
					try {
						file.createNewFile();
						Logger.error(LOG_TAG, "创建log文件");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
					bw.write(result.toString());
					bw.flush();
					bw.close();
					Logger.error(LOG_TAG, "保存log文件");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 隐藏notification
	 */
	public void hideNotification() {
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Setters such as setTag write into currentRecord, so a record exists before any client
		// binds.
		currentRecord = new RunRecord();
		crashReceiver = new CrashReceiver();
		crashReceiver.register(this);// 注册一个广播，用于接收崩溃通知
		Logger.debug(TAG, "========onCreate========");
	}

	@Override
	public void onDestroy() {
		Logger.error(TAG, "========onDestroy========");
		super.onDestroy();
		stopLocation();
		if (locationClient != null) {
			// The client is destroyed and dropped so that a later startLocation builds a new one;
			// runModel is reset, so setModel must be called again.
			locationClient.onDestroy();
		}
		locationClient = null;
		locationOption = null;
		stopStepCount();
		releaseWakeLock();
		runModel = MODEL_UNSET;
		unregisterReceiver(crashReceiver);
		// service被销毁时，重新启动它
		Intent intent = new Intent(this, RunnerService.class);
		// Restarts the service immediately after it is destroyed.
		startService(intent);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && runState != STATE_PAUSED) {
			// Fixes are logged before the error check, so failed fixes are logged too.
			logLocation(location);
			if (location.getErrorCode() == 0) {
				boolean hasAccuracy = location.hasAccuracy();
				if (hasAccuracy == true) {
					if (gotGpsStartPointFlag == false || lastLatitude != location.getLatitude()
							|| lastLongitude != location.getLongitude()) {
						recordLocation(location, currentRecord);
						broadcastLocation(location);
					}
					// The last coordinates update whether or not the fix was recorded.
					if (lastLatitude != location.getLatitude()) {
						lastLatitude = location.getLatitude();
						lastChangeTime = System.currentTimeMillis();
					}
					if (lastLongitude != location.getLongitude()) {
						lastLongitude = location.getLongitude();
						lastChangeTime = System.currentTimeMillis();
					}
					if (lastStep != step) {
						lastStep = step;
					}
				}
			} else {
				Logger.error("GPS", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	/**
	 * 崩溃事件接收
	 */
	private class CrashReceiver extends BroadcastReceiver {
		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvotix.yoyo.action.APP_CRASHED");
			context.registerReceiver(this, filter);
		}

		public void unregister(Context context) {
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
			if (action.equals("com.evvotix.yoyo.action.APP_CRASHED")) {
				try {
					// A crash broadcast pauses the run rather than stopping it, so the record and
					// timers survive.
					binder.pauseRun();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
