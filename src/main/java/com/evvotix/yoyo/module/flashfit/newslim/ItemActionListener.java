/*
 * Do-nothing callback for item actions, receiving view, index and JSON.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import org.json.JSONObject;

public class ItemActionListener {
    public void onItemAction(View v, int index, JSONObject jsonObject) {

    }
}
