/*
 * Event holding one feed id, set by the constructor.
 */
package com.evvotix.yoyo.module.flashfit.events;

/**
 * 点赞成功后发出，feedId 为被点赞动态的 id
 */
public class TimeEvent {

    public long feedId;

    public TimeEvent(long feedId) {
        this.feedId = feedId;
    }
}
