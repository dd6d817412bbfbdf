package com.evvotix.yoyo.module.flashfit.events;

/**
 * 点赞成功后发出，timeMillis 为被点赞动态的 id
 */
public class TimeEvent {

    public long timeMillis;

    public TimeEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
