/*
 * Holds state shared between the circuit screens in one process-wide instance: the city picked on
 * the map and the latest world run result.
 */
package com.evvotix.yoyo.module.circuit;

import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.RunWorldResultModel;

public class CircuitSession {
    public volatile static CircuitSession instance = null;
    public RunWorldResultModel runResult = null;
    // 当前选择的城市
    public CircuitCity currentCity = null;

    private CircuitSession() {
    }

    /**
     * Creates the instance on the first call; every call takes the class lock.
     */
    public static CircuitSession getInstance() {
        synchronized (CircuitSession.class) {
            if (instance == null) {
                instance = new CircuitSession();
            }
        }
        return instance;
    }

}
