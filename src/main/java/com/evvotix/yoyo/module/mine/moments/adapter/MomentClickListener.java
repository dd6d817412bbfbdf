/*
 * Default click callback for rows of the moment detail adapter; its onItemClick does nothing until
 * overridden.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.view.View;

import org.json.JSONObject;

public class MomentClickListener {

    public void onItemClick(View view, int position, JSONObject data) {

    }
}
