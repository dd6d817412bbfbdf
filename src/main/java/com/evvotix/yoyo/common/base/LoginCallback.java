/*
 * Login listener with the same two callbacks as ResultListener.
 */
package com.evvotix.yoyo.common.base;

public interface LoginCallback extends ResultListener {
}
