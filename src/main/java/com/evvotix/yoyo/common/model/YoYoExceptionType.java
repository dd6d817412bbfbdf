/*
 * Exception kinds, each tied to an int code. valueOf(int) maps 0, 1 and 2 to their constants and
 * any other code to none; value() returns the code.
 */
package com.evvotix.yoyo.common.model;

public enum YoYoExceptionType {
    none(0), crash_when_running(1) ,other(2);

    private int value = 0;

    private YoYoExceptionType(int value) {
        this.value = value;
    }

    public static YoYoExceptionType valueOf(int value) {
        switch (value) {
            case 0:
                return none;
            case 1:
                return crash_when_running;
            case 2:
                return other;
            default:
                return none;
        }
    }

    public int value() {
        return this.value;
    }
}
