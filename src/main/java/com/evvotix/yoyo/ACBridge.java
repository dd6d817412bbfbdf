/*
 * A pass-through screen that starts the activity whose class name arrives in its intent and then
 * closes itself at once. The launching intent is reused, so its other extras reach the target
 * unchanged.
 */
package com.evvotix.yoyo;

import android.content.Intent;
import android.os.Bundle;

import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.Logger;

/**
 * 功能主要用于拉起其他界面
 *
 * 拉起方式: 通过 {@link #EXTRA_TARGET} 传入目标界面的完整类名
 *
 *  <pre>
 *      {@code
 *      Intent i = new Intent(this, ACBridge.class);
 *      i.putExtra(ACBridge.EXTRA_TARGET, TargetActivity.class.getName());
 *      }
 *  </pre>
 *
 */
public class ACBridge extends BaseAC {


    public static final String EXTRA_TARGET = "to";
    private static final String TAG = "ACBridge";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Intent intent = getIntent();
            // If there are no extras, the key is absent or the class cannot be found, the
            // exception is caught and only logged, and nothing is started.
            Class cls = Class.forName(getIntent().getExtras().getString(EXTRA_TARGET));
            intent.setClass(this, cls);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // This runs on both the success and the failure path, so the bridge never stays on the
        // back stack.
        finish();
    }
}
