package com.evvotix.yoyo.common.control.photopicker;

/**
 * Intent actions ACCustomGallery compares case-insensitively to decide on a result.
 */
public class PickActions {
	/**
	 * The "action" string used to pick multiple photos.
	 */
	public static final String ACTION_MULTIPLE_PICK = "com.evvotix.yoyo.ACTION_MULTIPLE_PICK";

	/**
	 * The "action" string used to pick a single photo.
	 */
	public static final String ACTION_PICK = "com.evvotix.yoyo.ACTION_PICK";
}
