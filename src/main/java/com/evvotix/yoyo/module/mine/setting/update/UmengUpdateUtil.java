/*
 * Static helpers around the imported update library, with checkUpdate as the main path. When the
 * device is online, checkUpdate hands a listener to setUpdateListener, and that listener turns
 * each state code it receives into a dialog or a log line. In state 0 a confirm dialog offers a
 * download, and its button passes info.d to openDownloadUrl, which opens it with an ACTION_VIEW
 * intent. The other methods forward straight to the library, and setAutoUpdate also calls
 * enableAutoUpdate when AppSettings.testMode is set.
 */
package com.evvotix.yoyo.module.mine.setting.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.umeng.update.c;
import com.umeng.update.d;
import com.umeng.update.e;
import com.umeng.update.f;

/**
 * 升级更新工具 
 */
public class UmengUpdateUtil {

	private static final String TAG = "UmengUpdateUtil";
	
	/**
	 * The constructor is private and every member is static, so the class is never instantiated.
	 */
	private UmengUpdateUtil(){}
	
	 
	public static void configureUmeng(Context ctx){
		c.b(ctx.getApplicationContext());
	}
	
	public static void enableAutoUpdate(){
		e.a(true);
	}

	public static void updateApp(Context ctx) {
		c.c(ctx.getApplicationContext());
	}
	
	/**
	 * 用浏览器打开下载地址
	 */
	public static void openDownloadUrl(Context ctx, String url){
		Context context = ctx.getApplicationContext();
		
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(url));
		// The intent is started from the application context rather than an Activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK in that case.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
		
	}
	
	
	private static void setUpdateListener(d ulistener){
		c.d(false);
		c.a(ulistener);
	}
	public static void checkUpdate(final Context ctx, final boolean showNoUpdateFeedbackInfo) {
		// The application context is captured for the download click and the offline toast, while
		// the dialogs below still use the caller's ctx.
		final Context context = ctx.getApplicationContext();
		// When offline, no listener is set at all, so no update callback can arrive from this
		// call.
		if(CommonUtils.isNetworkConnected(ctx)){

			d updateListener = new d() {

				public void a(int state, final f info) {
					switch (state) {
					case 0:
						Logger.info(TAG, "app有更新"+info.b_4);

						final StringBuilder sb = new StringBuilder();

						// An empty b_4 falls back to a message built from the local version name
						// and info.c_3, so the dialog never shows blank text.
						if (info.b_4.isEmpty()) {
							sb.append("当前新版本v" + AppSettings.getVersionName() + ",最新版本号v"
									+ info.c_3);
						} else {
							sb.append(info.b_4);
						}

						LoadingDialog.showConfirm(ctx, sb.toString(), "去下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										LoadingDialog.dismiss();
										openDownloadUrl(context, info.d);
									}
								});
						break;
					case 1:
						Logger.info(TAG, "app没有更新"+info.c_3);
						// The "already latest" dialog appears only when the caller asked for
						// feedback, so silent background checks stay quiet.
						if(showNoUpdateFeedbackInfo){
							LoadingDialog.showDialog(ctx, "当前是最新版本,版本号v"+AppSettings.getVersionName(), "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LoadingDialog.dismiss();
								}
							},null,null);
						}
						break;
					case 2:
						Logger.info(TAG, "app没有wifi");
						break;
					case 3:
						Logger.info(TAG, "timeout");
						break;
					default:
						break;
					}
				}
			};
			setUpdateListener(updateListener);
		}else{
			// The offline toast and the loading-dialog dismissal also depend on the feedback flag.
			if(showNoUpdateFeedbackInfo){
				ToastNavigator.showMessage(context, "已断开网络连接!");
				LoadingDialog.dismiss();
			}
		}
		
	}
	
	
	/**
	 * 设置自动更新
	 */
	public static void setAutoUpdate(boolean flag) {
		c.b(flag);
		if (AppSettings.testMode) {
			enableAutoUpdate();
		}
	}
}
