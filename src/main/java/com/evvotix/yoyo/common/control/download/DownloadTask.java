/*
 * Holds one download's target subfolder, source URL, derived file name, progress counters and
 * active request. DownloadManager reads and writes these package-private fields directly, and
 * reset clears them all after a cancel.
 */
package com.evvotix.yoyo.common.control.download;

public class DownloadTask {
	 String localPath;
	 String url;
     String localName;
	 long bytesDone;
	 long bytesTotal;
	 
	 com.evvotix.yoyo.common.util.netroid.d.e.a_2 request=null;
	
	DownloadTask(String localPath, String url) {
			this.localPath = localPath;
			this.url = url;
		}
	
	private void setProgress(long done,long total){
			 this.bytesDone = done;
			 this.bytesTotal =total;
		}
	
	public void reset() {
			this.localPath = null;
			this.url = null;
			this.localName = null;
			this.bytesDone = 0;
			this.bytesTotal = 0;
			this.request=null;
		}
	
}
