/*
 * Schedules and cancels broadcast alarms through AlarmManager. scheduleDailyAlarms sets two
 * repeating daily broadcasts, each at a random time in a two-hour window starting at hour 4 or
 * hour 19, and cancelAlarms removes them. Both sides build the same PendingIntent (same action,
 * request code 0), so the cancel matches the scheduled alarm. scheduleAlarmAfter sets a one-shot
 * broadcast, and logRandomAlarmTime only computes and logs a sample time.
 */
package com.evvotix.yoyo.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmMessageUtil {

	private static final String TAG = "AlarmMessageUtil";
	private static final int MESSAGE0_HOUR = 4;
	private static final int MESSAGE1_HOUR = 19;
	/**
	 * One day in milliseconds is 86,400,000, which still fits in an int.
	 */
	private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

	public static void scheduleDailyAlarms(Context context) {
		scheduleRandomDailyAlarm(context, "com.evvotix.yoyo.alarmpull.action.MESSAGE0", MESSAGE0_HOUR);
		scheduleRandomDailyAlarm(context, "com.evvotix.yoyo.alarmpull.action.MESSAGE1", MESSAGE1_HOUR);
	}

	/**
	 * Builds a PendingIntent equal to the one scheduleRandomDailyAlarm made for the same action,
	 * which is what lets AlarmManager find and cancel that alarm.
	 */
	private static void cancelAlarm(Context context, String action) {
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				action), 0);
		Logger.debug(TAG, "clear alarm action: " + action);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}

	private static void scheduleRandomDailyAlarm(Context context, String action, int hour) {
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				action), 0);
		// randomHour is 0 or 1, and the minute and second are each 0 to 59. For hour 4 the trigger
		// therefore lands between 04:00:00 and 05:59:59 of the current day, and the other calendar
		// fields keep today's date.
		int randomHour = (int)(Math.random() * 2);
		int randomMinute = (int)(Math.random() * 60);
		int randomSecond = (int)(Math.random() * 60);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour + randomHour);
		calendar.set(Calendar.MINUTE, randomMinute);
		calendar.set(Calendar.SECOND, randomSecond);

		Logger.debug(TAG, "setAlarmTaskByTime randomHour: " + (hour + randomHour) 
				+ ", randomMinute: " + randomMinute + ", randomSecond: " + randomSecond);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// repeat every day
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
				ONE_DAY_MILLIS, alarmIntent);
	}

	public static void scheduleAlarmAfter(Context context, String action, long millis) {
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				action), 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// RTC, unlike the daily alarms' RTC_WAKEUP, does not wake the device; the trigger is
		// millis from now in wall-clock time.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + millis, alarmIntent);
	}

	public static void cancelAlarms(Context context) {
		cancelAlarm(context, "com.evvotix.yoyo.alarmpull.action.MESSAGE0");
		cancelAlarm(context, "com.evvotix.yoyo.alarmpull.action.MESSAGE1");
	}

	/**
	 * Sets no alarm. The extra random value logged first is drawn separately from the ones used
	 * for the time.
	 */
	public static void logRandomAlarmTime(Context context) {
		int randomHour = (int)(Math.random() * 2);
		int randomMinute = (int)(Math.random() * 60);
		int randomSecond = (int)(Math.random() * 60);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, MESSAGE0_HOUR + randomHour);
		calendar.set(Calendar.MINUTE, randomMinute);
		calendar.set(Calendar.SECOND, randomSecond);

		Logger.debug(TAG, "------------- random: " + Math.random());
		Logger.debug(TAG, "setAlarmTaskByTime randomHour: " + (MESSAGE0_HOUR + randomHour) 
				+ ", randomMinute: " + randomMinute + ", randomSecond: " + randomSecond);
	}
}
