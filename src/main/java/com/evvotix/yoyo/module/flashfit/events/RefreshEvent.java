/*
 * Event holding a refresh flag and an action; the one-argument constructor sets action to NONE.
 */
package com.evvotix.yoyo.module.flashfit.events;

/**
 * 通知页面刷新数据
 */
public class RefreshEvent {

    public enum RefreshAction {
        NEED_TOP, NONE
    }

    public boolean refresh;
    public RefreshAction action;

    public RefreshEvent(boolean refresh) {
        this(refresh, RefreshAction.NONE);
    }

    public RefreshEvent(boolean refresh, RefreshAction action) {
        this.refresh = refresh;
        this.action = action;
    }
}
