/*
 * Activity that sets the toolbar as its action bar with a back button and a fixed title, then
 * hosts one FRCardType page created with the key "slim_hero" in its container. The page is added
 * only on first creation.
 */
package com.evvotix.yoyo.module.tutorial.cardType;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.tutorial.cardType.fragment.FRCardType;

public class ACCardType extends BaseACCompat {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.theme_act_in_left, R.anim.theme_act_out);
        setContentView(R.layout.ac_card_type);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        showBackButton();
        setTitle("闪瘦侠");

        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would stack a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }

        FRCardType defaultFR = FRCardType.newInstance("slim_hero");
        FragmentManager fmg = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fmg.beginTransaction();

        fragmentTransaction.add(R.id.container, defaultFR, FRCardType.class.getSimpleName());
        fragmentTransaction.commit();
    }

}
