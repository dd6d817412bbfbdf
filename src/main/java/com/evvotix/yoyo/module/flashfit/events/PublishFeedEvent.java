package com.evvotix.yoyo.module.flashfit.events;

/**
 * 动态发布、评论或删除后通知列表重新加载
 */
public class PublishFeedEvent {
}
