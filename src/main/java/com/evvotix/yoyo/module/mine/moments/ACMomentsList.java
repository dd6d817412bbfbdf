/*
 * Hosts the moments list of one user, whose id arrives as the MEMBER_USERID_KEY extra. Without an
 * id the activity finishes at once. On a fresh launch it adds an FRMomentsList for that id. The
 * fragment later reads the public uid field and calls updateTitle with the user's nick once data
 * arrives.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.StatusBarUtil;

public class ACMomentsList extends BaseACCompat {
    /**
     * FRMomentsList.onViewCreated reads this to decide whether the publish button shows, so it
     * must be set before the fragment's view is created.
     */
    public String uid = "";

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.color_new_slim_dark));
    }


    public void updateTitle(String name) {
        setTitle(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra(LeanChatKeys.MEMBER_USERID_KEY);
        // A null or empty id ends the screen before any layout is set, so no fragment is added.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        setContentView(R.layout.ac_moment_list);
        showBackButton();
        // A blank title stands until FRMomentsList supplies the nick through updateTitle.
        setTitle(" ");

        if (savedInstanceState != null) {
            return;
        }
        FRMomentsList fragment = FRMomentsList.newInstance(uid);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 添加 fragment
        ft.add(R.id.container, fragment,
                FRMomentsList.class.getSimpleName());

        ft.commit();
    }
}
