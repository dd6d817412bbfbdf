/*
 * Maps a record tab name to a new fragment instance.
 */
package com.evvotix.yoyo.module.mine.record;

import com.evvotix.yoyo.common.base.BaseFR;

public class RecordFragmentFactory {

	/**
	 * Matches tabName against each fragment's name constant, returns null for any other name, and
	 * throws NullPointerException for a null tabName.
	 */
	public static BaseFR create(String tabName){
		return tabName.equals(FRRecordOutRoom.TAG)?new FRRecordOutRoom():
				tabName.equals(FRRecordWebView.TAG)?new FRRecordWebView():
						tabName.equals(FRRecordInRoom.tabName)?new FRRecordInRoom():
								null;
	}
}
