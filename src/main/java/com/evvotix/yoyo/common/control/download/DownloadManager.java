/*
 * Keeps a static queue of download tasks and one shared downloader, and saves each URL's file
 * under a subfolder of the tutorial directory. Callers run init, either directly or through an
 * enqueue method, then add tasks and call startAll. startTask checks the target path, deletes any
 * older file of that name and passes the task to the downloader, forwarding its callbacks to one
 * shared DownloadListener. cancelAll, cancelTask and release stop work and clear state, and the
 * remaining helpers wrap file copying, unzipping, space checks and directory creation.
 */
package com.evvotix.yoyo.common.control.download;

import android.content.Context;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.storage.FileCopier;
import com.evvotix.yoyo.common.util.netroid.d.e;
import com.evvotix.yoyo.common.util.netroid.g;
import com.evvotix.yoyo.common.util.netroid.h;
import com.evvotix.yoyo.common.util.netroid.i;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

	public final static String BASE_DIR = AppSettings.getInternalRootDir();
	/** 课程存放的目录 */
	public final static String TUTORIAL_DIR = BASE_DIR+"tutorial/";
	/** 下载任务队列 */
	private static LinkedList<DownloadTask> taskQueue = null;
	private static e downloader = null;
	/**
	 * Read only when init first builds the downloader, so setMaxThreads must be called before that
	 * to have any effect.
	 */
	private  static int maxThreads = 1;
	
	/**
	 * One listener serves every task, and each WithListener enqueue or setListener call replaces
	 * it for all tasks, whether queued or running.
	 */
	private static DownloadListener listener = null;

	/**
	 * Starts every queued task in queue order and returns 0, or returns -1 and does nothing when
	 * the queue is empty.
	 */
	public static int startAll(){
		int ret = 0;
		if(taskQueue.size() > 0){
			for(int i=0; i<taskQueue.size(); i++){
				startTask(taskQueue.get(i));
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Returns FileCopier's result, or -1 when the copy throws IOException, which is logged.
	 */
	public static int copyFile(String src,String dst){
		int ret = 0;
		try {
			ret = FileCopier.copy(src, dst);
		} catch (IOException e) {
			Logger.logException(e);
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns FileCopier's unzip result, or -1 after logging an IOException.
	 */
	public static int unzip(String zipPath, String outDir){
		int ret = 0;
		try {
			ret = FileCopier.upZipFile(zipPath, outDir);
		} catch (IOException e) {
			Logger.logException(e);
			ret = -1;
		}
		return ret;
	}

	public static void setMaxThreads(int maxThreads) {
		DownloadManager.maxThreads = maxThreads;
	}

	/**
	 * Each call empties the queue, so only tasks added after the latest init remain; the
	 * downloader is created once and reused until release.
	 */
	public static void init(Context context){
		ensureDirectory(TUTORIAL_DIR);
		
		if(taskQueue == null){
			taskQueue = new LinkedList<DownloadTask>();
		}
		taskQueue.clear();

		if(downloader == null){
			downloader = new e(h.a(context.getApplicationContext(), null), maxThreads) {
				
				@Override
				public com.evvotix.yoyo.common.util.netroid.b.a_2 a(String storeDir, String fileName) {
					return new com.evvotix.yoyo.common.util.netroid.b.a_2(storeDir, fileName){

						@Override
						public void a() {
							a("Accept-Encoding", "identity");
							super.a();
						}
						
					};
				}
			};
		}
	}
	
	public static void enqueue(final Context context, final String localPath, final String url) {
        init(context);
		taskQueue.add(new DownloadTask(localPath, url));
	}
	
	public static void enqueueWithListener(final Context context, final String localPath, final String url,final DownloadListener listener){
		
		DownloadManager.listener = listener;
		enqueue(context, localPath, url);
		
	}

	/**
	 * An entry missing localPath or url ends the whole method, so entries after it are not queued;
	 * an entry that throws JSONException is logged and skipped.
	 */
	public static void enqueueJson(final Context context, JSONArray jsonArray){
        init(context);
    	if(jsonArray.length() > 0){
    		for(int i=0; i<jsonArray.length(); i++){
    			JSONObject jo;
				try {
					jo = jsonArray.getJSONObject(i);
					
					if(!jo.has("localPath")) {
						return ;
					}
					if(!jo.has("url")) {
						return ;
					}
					taskQueue.add(new DownloadTask(jo.getString("localPath"), jo.getString("url")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		}
    	}
	}
	
	public static void enqueueJsonWithListener(final Context context, JSONArray jsonArray,DownloadListener listener){
		
		DownloadManager.listener  = listener;
		enqueueJson(context ,jsonArray);
	}
	
	/**
	 * The final directory is TUTORIAL_DIR plus task.localPath.
	 */
	protected static void startTask(final DownloadTask task){
		final String dir = TUTORIAL_DIR+task.localPath;
		// With allowBase true the tutorial directory itself passes, so an empty localPath is
		// accepted while a path such as "../x" is rejected.
		if(!isWithin(TUTORIAL_DIR, dir, true)){
			if(listener!=null) listener.onError(dir, task.url, new Exception("Invalid directory"));
			return;
		}
		if(!ensureDirectory(dir)){
			if(listener!=null) listener.onError(dir, task.url, new Exception("Directory creation failed"));
			return;
		}
		String[] arr = task.url.split("/");
		if(arr.length > 1){
			task.localName = arr[arr.length-1];
			if(!isWithin(dir, dir+"/"+task.localName, false)){
				if(listener!=null) listener.onError(dir, task.url, new Exception("Invalid file name"));
				return;
			}
			
			// An existing file of that name is deleted so that the download writes a new one.
			File f = new File(dir+"/"+task.localName);
			if(f != null){
				if(f.exists()){
					f.delete();
				}
			}
		}
		// The request is kept on the task so cancelTask can later call e() on it. The g callback
		// maps a() to onStart, a(total, current) to onProgress, a(i) to onError, a(Void) to
		// onSuccess and b() to onCancel, each only when a listener is set.
		task.request = downloader.a(dir+"/"+task.localName, task.url, new g<Void>() {

			@Override
			public void a() {
				if(listener!=null) listener.onStart();
			}

			@Override
			public void a(long total, long current) {
					if(listener!=null) listener.onProgress(total, current);
			}

			@Override
			public void a(i exception) {
				if(listener!=null) listener.onError(dir, task.url, exception);
			}

			@Override
			public void a(Void result) {
				if(listener!=null) listener.onSuccess(dir, task.url, task.localName);
			}

			@Override
			public void b() {
					// On cancel the task is reset, which clears its url and path, so it cannot be
					// started again with the same data.
					task.request.e();
					task.reset();
					if(listener!=null) listener.onCancel();
			}
		});
	}

	public static void setListener(DownloadListener listener) {
		DownloadManager.listener = listener;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. For example, base
	 * "/d/tutorial" and path "/d/tutorial/../x" give "/d/x", which fails. The added separator
	 * stops "/d/tutorial2" from matching base "/d/tutorial". Any IOException is logged and the
	 * path counts as outside.
	 */
	private static boolean isWithin(String base, String path, boolean allowBase) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			if(allowBase && targetPath.equals(basePath)){
				return true;
			}
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			Logger.logException(e);
			return false;
		}
	}
	
	/**
	 * 是否有足够的存储空间
	 */
	public static boolean hasFreeSpace(long requestSize){
		// True only when BASE_DIR exists and its free space is strictly greater than requestSize.
		File f = new File(BASE_DIR);
		if(f != null && f.exists()){
			long freeSize = f.getFreeSpace();
			if(freeSize > requestSize){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for paths of length 0 or 1, true if the path already exists, and otherwise the
	 * result of mkdirs.
	 */
	public static boolean ensureDirectory(String dir) {
	   if(dir.length() > 1){
		   File fp= new File(dir);
		   if(fp != null){
			   if(!fp.exists()){
				   return fp.mkdirs();
			   }else{
				   return true;
			   }
		   }
		   return false;
	   }
	   return false;
	}	
	
	/**
	 * Cancelled tasks stay in the queue with their fields reset.
	 */
	public static void cancelAll(){
		if(taskQueue.size() > 0){
			for(int i=0; i<taskQueue.size(); i++){
				cancelTask(taskQueue.get(i));
			}
		}
	}
	
	/**
	 * Tasks that were never started have no request and are left untouched.
	 */
	public static void cancelTask(DownloadTask task){
		if(task != null && task.request != null){
			task.request.e();
			task.reset();
		}
	}
	
	/**
	 * Only checks that a folder named by the id exists under TUTORIAL_DIR; an id of 0 or below
	 * always gives false.
	 */
	public static boolean isCourseDownloaded(int courseId){
		if(courseId > 0){
			File f = new File(TUTORIAL_DIR+courseId);
			if(f != null){
				if(f.exists()){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns all static state to its starting values; init must run again before tasks can be
	 * queued or started.
	 */
	public static void release(){
		if(taskQueue != null){
			taskQueue.clear();
			taskQueue = null;
		}
		if(downloader != null){
			downloader.a();
			downloader = null;
		}
		maxThreads = 1;
		listener = null;
	}
	
}
