/*
 * Public, mutable fields hold the configuration values. Every field but share_url starts as null
 * or zero, and share_url's default contains a #ID# token.
 */
package com.evvotix.yoyo.common.model;

/**
 * Title: AppConfig.java<br>
 * Description: App的配置信息。（参数对应服务器）<br>
 */
public class AppConfig {
	public String app_new_apk;
	public String app_new_code;
	public String app_forbid_vers;
	public int app_exp_ver;
	public String app_url;
	public String flash_ver;// 闪屏版本
	public String app_new_desc;//下载文件描述
	public long app_new_date;
	public int  app_new_ver;

	// ***************************非服务器同步参数************************************
	public String share_url = "http://share.example/h/s-#ID#";// 分享的url
}
