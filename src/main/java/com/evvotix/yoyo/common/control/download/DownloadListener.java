/*
 * Callbacks for a download's start, progress and outcome, passing the target directory, the source
 * URL and, on success, the saved file name.
 */
package com.evvotix.yoyo.common.control.download;

public interface DownloadListener {
	
	public void onStart();
	
	public void onProgress(long bytesTotal,long bytesDone);
	
	public void onError(String dir,String urlName,Exception  exception);
	
	public void onSuccess(String dir,String urlName,String localName);
	
	public void onCancel();
	
}
