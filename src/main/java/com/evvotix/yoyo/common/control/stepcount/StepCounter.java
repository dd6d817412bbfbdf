/*
 * Counts steps from accelerometer readings: onSensorChanged turns each x, y, z sample into its
 * magnitude, and processMagnitude passes it to updatePeakState to find peaks. A peak counts as a
 * step when it comes at least 250 ms after the last step and its peak-to-valley swing reaches
 * adaptiveThreshold. Each counted swing goes through updateThreshold, which keeps the latest four
 * swings in window and sets the next threshold from their average through computeStepFactor.
 * stepCount is static, so all instances and setStepCount share one count, and the listener
 * receives the total after each step.
 */
package com.evvotix.yoyo.common.control.stepcount;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepCounter implements SensorEventListener {

	float[] accelValues = new float[3]; // 当前的加速度值


	final int windowSize = 4; // 支持算法的加速度窗口的大小
	float[] window = new float[4]; // 加速度值的移动窗口
	static int stepCount = 0; // 步数计数值
	int windowCount = 0; // 移动窗口的次数
	boolean isRising = false; // 加速度处于上升状态
	int risingCount = 0; // 连续上升的次数
	int lastRisingCount = 0; // 上一次下降前连续上升的次数
	boolean wasRising = false; // 前一个值处于上升状态

	float peakValue = 0; // 加速度的波峰值
	float valleyValue = 0; // 加速度的波谷值

	long lastStepTime = 0; // 上一次步行的时间
	long previousStepTime = 0; // 处于检测到的上一步之前的步行时间
	long currentTime = 0; // 检测到当前这一步的时刻的时间

	float magnitude = 0; // 加速度矢量的模
	float lastMagnitude = 0; // 前一次加速度矢量的模
	final float minAmplitude = 1.3F; // 步行过程中的最小加速度幅度
	float adaptiveThreshold = 2; // 设定的阈值
	private StepListener listener; // 步数的监听器
	public boolean counting = true;


	public interface StepListener {
		public abstract void onStep(int step);
	}

	/**
	 * The sum is divided by 4, which matches the only call's count of 4. For example, swings 5, 6,
	 * 7 and 8 average 6.5 and give 2.3, while any average below 3 gives minAmplitude, 1.3.
	 */
	public float computeStepFactor(float[] values, int count) {
		float sum = 0.0F;
		for (int i = 0; i < count; i++)
			sum += values[i];
		float average = sum / 4.0F;
		if (average >= 8.0F)
			return 4.3F;
		if ((average >= 7.0F) && (average < 8.0F))
			return 3.3F;
		if ((average >= 4.0F) && (average < 7.0F))
			return 2.3F;
		if ((average >= 3.0F) && (average < 4.0F))
			return 2.0F;

		return minAmplitude;

	}

	public void processMagnitude(float value) {
		// The first sample only primes lastMagnitude, and a magnitude of exactly 0 primes it
		// again.
		if (lastMagnitude == 0.0F) {
			lastMagnitude = value;
			return;
		}
		if (updatePeakState(value, lastMagnitude)) {
			previousStepTime = lastStepTime;
            currentTime = System.currentTimeMillis();
			// a step needs 250 ms since the last one and a large enough peak-to-valley swing
			if ((currentTime - previousStepTime >= 250) && ((peakValue - valleyValue) >= adaptiveThreshold)){
				lastStepTime = currentTime;
				adaptiveThreshold = updateThreshold(peakValue - valleyValue);
				// With counting false, a step still resets the timer and the threshold and still
				// notifies the listener, but with the unchanged count.
				if(counting) {
					stepCount++;
				}
				if (listener != null){
					listener.onStep(stepCount);
				}
			} 
		} 
		lastMagnitude = value;
	}
	public void setStepCount(int newStepCount){
        stepCount = newStepCount;
    }
	public void setListener(StepListener stepListener) {
		// A null argument is ignored, so a listener once set cannot be cleared through this
		// method.
		if (stepListener != null)
			listener = stepListener;
	}

	/**
	 * Returns true only when a rise turns into a fall after at least
	 * two rising samples, or from a value of 20 or more. A fall turning into a rise records the
	 * valley.
	 */
	public boolean updatePeakState(float current, float previous) {
		boolean resIsPeakFound = true;
		wasRising = isRising;
		// Equal values count as rising. For magnitudes 9, 10, 11 and 10, the samples 10 and 11
		// raise risingCount to 2, then 10 falls, so 11 becomes peakValue and the method returns
		// true.
		if (current >= previous) {
			isRising = true;
			risingCount = (1 + risingCount);
		} else {
			lastRisingCount = risingCount;
			risingCount = 0;
			isRising = false;
		}
		if ((!isRising) && (wasRising)
				&& ((lastRisingCount >= 2) || (previous >= 20.0f))) {
			peakValue = previous;
		} else if ((!wasRising) && (isRising)) {
			valleyValue = previous;
			resIsPeakFound = false;
		} else {
			resIsPeakFound = false;
		}
		return resIsPeakFound;
	}

	public float updateThreshold(float value) {
		// For the first four swings the window is only filled, and the threshold keeps its current
		// value, which is 2 at the start. From the fifth swing on, the factor comes from the four
		// stored swings, and only then is the new swing shifted in.
		if (windowCount < 4) {
			window[windowCount] = value;
			windowCount = (1 + windowCount);
			return adaptiveThreshold;
		}
		float f = computeStepFactor(window, 4);
		for (int i = 1; i < 4; i++)
			window[(i - 1)] = window[i];
		window[3] = value;
		return f;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float f = 0.0F;
		for(int i = 0; i < 3; i++){
			accelValues[i] = event.values[i];
			f += Math.pow(accelValues[i], 2.0D);
		}
		magnitude = ((float)Math.sqrt(f));
		processMagnitude(magnitude);
	}
}
