package com.evvotix.yoyo.common.control.photopicker;

/**
 * Path NOT_AVAILABLE marks the camera tile, not a file. The selected flag is shared by every list
 * holding the instance.
 */
public class PhotoItem {
	/**
	 * The key in the Intent extras that holds the maximum number of photos
	 * allowed to be picked. It is of type {@code int}.
	 */
	public static final String EXTRA_MAX_PHOTOS = "max_photos";
	/**
	 * The key in the Intent extras that holds the results of the pick photo
	 * operation. It stores an array of {@code String}.
	 */
	public static final String EXTRA_PHOTOS = "photos";

	public String folderName;
	public String path;
	public boolean selected = false;
}
