/*
 * Lets a view model drop its references once it is no longer used.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

public interface Releasable {
    void release();
}
