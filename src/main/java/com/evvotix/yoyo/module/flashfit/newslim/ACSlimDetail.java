/*
 * Hosts FRSlimDetail for the comment_id extra inside the container of ac_base_layout. If the id is
 * missing or empty, it closes at once.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACSlimDetail extends BaseACCompat {

    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commentId = getIntent().getStringExtra("comment_id");
        if(TextUtils.isEmpty(commentId)){
            finish();
        }else{
            setContentView(R.layout.ac_base_layout);
            setTitle("详情");
            showBackButton();
            if (savedInstanceState != null) {
                // After recreation the fragment manager restores the earlier fragment, so adding
                // another one would stack a duplicate.
                return;
            }
            FRSlimDetail frSlimDetail = FRSlimDetail.newInstance(commentId);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.container, frSlimDetail, FRSlimDetail.class.getSimpleName());
            transaction.commit();
        }
    }
}
