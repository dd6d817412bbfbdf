/*
 * Share callback activity that closes itself, instead of crashing, when the parent's onCreate
 * throws.
 */
package com.evvotix.yoyo;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
        }
    }

}
