/*
 * Hosts FRFeedList for the hero_id and reset extras and passes it getAuthor(), which subclasses
 * override to choose the feed and the title.
 */
package com.evvotix.yoyo.module.flashfit.feed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.FRFeedList;

/**
 * 闪瘦计划的圈子: hero_id 的动态列表, reset 为1时不能发布
 */
public class ACFeedList extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_layout);
        setTitle(getAuthor() == 1 ? "圈子" : "教练动态");
        showBackButton();
        // After a recreate, the fragment manager restores the fragment it already holds, so adding
        // another here would show two lists.
        if (savedInstanceState != null) {
            return;
        }
        FRFeedList fragment = FRFeedList.newInstance(getIntent().getStringExtra("hero_id"), getAuthor(),
                getIntent().getIntExtra("reset", 0));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with the class's simple name, so it can be looked up again by
        // that name.
        transaction.add(R.id.container, fragment, FRFeedList.class.getSimpleName());
        transaction.commit();
    }

    /** /Feed/GetSlimHeroFeed 的 author: 1 所有人的动态, 2 只有教练的 */
    protected int getAuthor() {
        return 1;
    }
}
