/*
 * Implements SensorEventListener with both callbacks empty, so it can be registered where a
 * listener is required and ignores every event.
 */
package com.evvotix.yoyo.common.control.stepcount;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class EmptySensorListener implements SensorEventListener{

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

}
