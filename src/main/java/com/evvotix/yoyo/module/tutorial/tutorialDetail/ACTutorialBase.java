/*
 * Base for tutorial activities, adding findView: findViewById with an unchecked cast.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import android.view.View;

import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACTutorialBase extends BaseACCompat {

    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

}
