/*
 * Generic callback that passes any number of untyped arguments.
 */
package com.evvotix.yoyo.common.base;

public interface ActionCallback {
    void invoke(Object... args);
}
