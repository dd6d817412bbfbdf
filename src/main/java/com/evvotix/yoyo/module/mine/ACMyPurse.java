/*
 * Shows the purse screen by inflating ac_my_purse after BaseFRAC's own setup.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRAC;

public class ACMyPurse extends BaseFRAC{
	public int bindType = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_purse);
		
	}
}
