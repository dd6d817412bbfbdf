/*
 * ACFeedList with author 2, which also selects the coach title.
 */
package com.evvotix.yoyo.module.flashfit.feed;

/**
 * 圈子顶部卡片打开的教练动态列表; 发布动态后关闭 (FRFeedList)
 */
public class ACSysFeedList extends ACFeedList {

    @Override
    protected int getAuthor() {
        return 2;
    }
}
