/*
 * Hosts the moment detail screen. It sets a dark status bar, the title and a back button. On a
 * fresh launch it builds an FRMomentsDetail from the intent's "uid" and "feed_id" extras and adds
 * it to the container, tagged with its class name.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;

public class ACMomentsDetail extends BaseACCompat {
    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.color_new_slim_dark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_layout);
        ButterKnife.bind(this);

        setTitle(R.string.moment_detail);
        showBackButton();
        // After a restore, the fragment manager re-creates the fragment it already held, so adding
        // one again would put a second copy on top of it.
        if (savedInstanceState != null) {
            return;
        }
        FRMomentsDetail fragment = FRMomentsDetail.newInstance(getIntent().getStringExtra("uid"),getIntent().getStringExtra("feed_id"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 添加 fragment
        ft.add(R.id.container, fragment,
                FRMomentsDetail.class.getSimpleName());
        ft.commit();
    }
}
