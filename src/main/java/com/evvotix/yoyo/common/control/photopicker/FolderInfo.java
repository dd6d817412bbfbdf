/*
 * Plain record for one image folder row: name, directory, cover path and count.
 */
package com.evvotix.yoyo.common.control.photopicker;

public class FolderInfo {
	public String dirPath;
	public String name;
	public String coverPath;
	public int count;
}
