/*
 * Hosts the message notification list under a toolbar-based action bar with a title and back
 * button, and adds FRMsgNotification to the container on first creation only.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;

public class ACMsgNotification extends BaseACCompat {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Lollipop and later get the darker of the two status bar colors; older releases get the
     * lighter one.
     */
    @Override
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this, Color.parseColor("#454C54"));
        } else {
            StatusBarUtil.setColor(this, Color.parseColor("#505862"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_msg_notification);
        // Binding has to follow setContentView, because the toolbar is looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle("提醒");
        showBackButton();

        // On re-creation the fragment manager restores the earlier fragment, so adding another
        // would stack a second list in the container.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.container, FRMsgNotification.newInstance(), FRMsgNotification.class.getSimpleName());
        trans.commit();
    }

}
