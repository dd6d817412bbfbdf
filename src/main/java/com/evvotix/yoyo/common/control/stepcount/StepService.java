package com.evvotix.yoyo.common.control.stepcount;

/**
 * Whether step counting runs, read by StepDetector. RunnerService counts steps with StepCounter.
 */
public class StepService {
    public static boolean isRunning = false;
}
