/*
 * Counts steps from accelerometer events while StepService.isRunning is true, keeping the count,
 * the last step time and the threshold in static fields that every instance shares. Each event is
 * reduced to one value, vr, which is compared with the previous vr; when the direction reverses,
 * the previous value is stored as a peak or a valley and the gap between the latest peak and
 * valley is tested. A step counts when that gap exceeds threshold, passes the checks against the
 * earlier gap and the last counted extreme, and more than TIME ms have passed since the last step.
 */
package com.evvotix.yoyo.common.control.stepcount;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepDetector implements SensorEventListener{
	private static final float A = 480*0.5F;
    private static final float LOWPASS = A * 0.05098581F; 
    private static final float PEAKVAL = A * 0.016666668F; 
    private static final long TIME = 500; 
    private float[] mPrevAver = new float[6]; 
    private float[] mGain = new float[2]; 
    private static long nowTime = 0; 
    private static long lastStepTime = 0; 
    public static float threshold = 6.0F; 
    private float[] value = new float[6]; 
    private float[][] avMax = { new float[6], new float[6] }; 
    private int d1 = -1; 
    private float[] dValue = new float[6]; 
    private float offset = A; 
    public static int stepCount = 0;
    
    public StepDetector(Context context) {

        mGain[0] = -LOWPASS;
        mGain[1] = -PEAKVAL;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	int d = -1; 
    	int index = 0; 
    	
    	if(StepService.isRunning){
    		Sensor sensor = event.sensor;
	        synchronized (this) {
		        if(sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			        float vr=0;
			        for (int i=0; i<3; i++) { 
			            // vr is the mean, over the three axes, of offset plus the axis value times
			            // mGain[1], which is the negated PEAKVAL.
			            vr += offset + event.values[i] * mGain[1]; 
			        }		
			        vr /= 3;
			        if (vr > mPrevAver[index]) { 
		                d = 1; 
		            } else if (vr < mPrevAver[index]) { 
		                d = -1; 
		            } else { 
		                d = 0; 
		            } 
			        // direction reversed: the previous value was a peak or a valley
			        if(d == -dValue[index]){
		                int p = (d==1) ? 0 : 1; 
		                avMax[p][index] = mPrevAver[index]; 
		                dValue[index] = Math.abs(avMax[0][index]-avMax[1][index]); 
		                if (dValue[index] > threshold) { 
		                    // v1 needs the new gap to be above two thirds of the previous gap, and
		                    // v2 needs the previous gap to be above a third of the new one: with a
		                    // previous gap of 9 and a new gap of 7, both pass, since 7 > 6 and 9 >
		                    // 7/3. v3 rejects an extreme of the opposite kind to the last counted
		                    // one, such as a valley right after a counted peak, and that rejection
		                    // resets d1 to -1 so the next peak can count.
		                    int v1 = (dValue[index] > 2*value[index]/3) ? 1 : 0; 
		                    int v2 = (value[index] > dValue[index]/3) ? 1 : 0; 
		                    int v3 = (d1 != (1-p))? 1 : 0; 
		                    if (v1==0 || v2==0 || v3==0) { 
		                        d1 = -1; 
		                    } else { 
		                        nowTime = System.currentTimeMillis(); 
		                        if((nowTime - lastStepTime) > TIME) { 
		                        	stepCount++; 
		                        	d1 = p; 
		                        	lastStepTime = nowTime; 
		                        } 
		                    } 
		                    
		                } 
		                // Stored whether or not the gap exceeded threshold, so the next comparison
		                // always uses the latest gap.
		                value[index] = dValue[index];  
			        } 
			        dValue[index] = d; 
			        mPrevAver[index] = vr; 
		        } 
            }  	
    	}
    	
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
}
