/*
 * Single-method contract for objects able to reload their shown content.
 */
package com.evvotix.yoyo.module.msg;

/**
 * 刷新接口
 */
public interface Refreshable {

    public void refresh();
}
