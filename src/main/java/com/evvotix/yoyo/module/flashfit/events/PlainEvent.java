package com.evvotix.yoyo.module.flashfit.events;

/**
 * 不带数据的通知(评论成功后刷新餐食)
 */
public class PlainEvent {
}
