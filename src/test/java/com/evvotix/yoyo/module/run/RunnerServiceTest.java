/*
 * Tests the run service through the IRunnerService interface built from its onBind binder, as a
 * bound client would use it. setUp registers one receiver for the step and refresh broadcasts: an
 * intent with a data extra adds a step count to steps, any other adds its time extra to times.
 * tearDown stops the run, so no test leaves a run going.
 */
package com.evvotix.yoyo.module.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.common.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunnerServiceTest {

    private RunnerService service;
    private IRunnerService binder;
    private final List<Integer> steps = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    @Before
    public void setUp() {
        service = Robolectric.buildService(RunnerService.class).create().get();
        // Calls go through the same interface a bound client gets, not straight to the service
        // object.
        binder = IRunnerService.RunnerServiceStub.asInterface(service.onBind(new Intent()));
        IntentFilter filter = new IntentFilter("com.evvotix.yoyo.action.STEP_CHANGED");
        filter.addAction("com.evvotix.yoyo.action.RUN_REFRESH");
        service.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // STEP_CHANGED carries data; RUN_REFRESH carries time, recorded as -1 if the extra
                // is missing.
                if (intent.hasExtra("data")) {
                    steps.add(intent.getIntExtra("data", 0));
                } else {
                    times.add(intent.getLongExtra("time", -1));
                }
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        binder.stopRun();
    }

    @Test
    public void treadmillModeCountsAccelerometerPeaksAsSteps() throws Exception {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow SensorManager lists no accelerometer until one is added, and it must be there
        // before startRun looks for it.
        shadowOf(sensors).addSensor(accelerometer);
        // Selects the treadmill run before the step model is chosen and the run started.
        binder.setIsRunIn(true);
        binder.setModel(RunnerService.MODEL_STEP);
        binder.startRun();
        // rest, then three strides: each rises to 15 and falls back, a peak-to-valley swing of 5 to 10
        float[] magnitudes = {9.8f, 11, 13, 15, 13, 11, 9, 7, 5, 7, 9, 11, 13, 15, 13, 11, 9, 7, 5, 7, 9, 11, 13, 15, 13};
        // Only z is nonzero, so each event's vector length equals z.
        for (float z : magnitudes) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, z}).setTimestamp(System.nanoTime()).build());
            Thread.sleep(40); // strides at least 250 ms apart
            // Idling delivers the broadcasts posted to the main looper, which fills steps.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three peaks give three broadcasts counting 1, 2 and 3.
        assertEquals("[1, 2, 3]", steps.toString());
        assertEquals("3", binder.getRunRecord().step);
        // the record's distance is worked out before the newest step is stored
        assertEquals("" + CommonUtils.stepsToMetres(2), binder.getRunRecord().metre);
    }

    @Test
    public void aNewRunDoesNotInheritThePausesOfTheLastOne() throws Exception {
        binder.setModel(RunnerService.MODEL_STEP);
        binder.startRun();
        binder.pauseRun();
        // The first run spends 1.5 s paused.
        Thread.sleep(1500);
        binder.resumeRun();
        binder.stopRun();

        binder.startRun();
        // The first time the new run reports must be at least 1000 ms; an inherited 1500 ms pause
        // would pull it lower, and the message prints every recorded time on failure.
        Backend.await(() -> !times.isEmpty());
        assertTrue(times.toString(), !times.isEmpty() && times.get(0) >= 1000);
    }
}
