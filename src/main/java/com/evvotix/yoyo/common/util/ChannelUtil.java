/*
 * Finds the app's distribution channel name, looking first in a static in-memory cache, then in
 * default SharedPreferences, then in the names of META-INF entries inside the installed APK. A
 * channel found in the APK is cached and saved to preferences together with the current
 * versionCode. readChannelFromPrefs accepts a saved value only while that versionCode still
 * matches, so an updated APK is scanned again once.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

	private static String cachedChannel = null;
	private static final String CHANNEL_KEY = "cztchannel";
	private static final String CHANNEL_VERSION_KEY = "cztchannel_version";

	public static String getChannel(Context context) {
		return resolveChannel(context, "");
	}

	/**
	 * Returns defaultChannel when nothing is found. That default is not cached, so each later call
	 * repeats the preference and APK lookups.
	 */
	public static String resolveChannel(Context context, String defaultChannel) {
	    if (!TextUtils.isEmpty(cachedChannel)) {
	    	return cachedChannel;
	    }

	    String resolvedChannel;
	    resolvedChannel = readChannelFromPrefs(context);
	    if (!TextUtils.isEmpty(resolvedChannel)) {
	    		cachedChannel = resolvedChannel;
	    		return cachedChannel;
	    }

	    resolvedChannel = readChannelFromApk(context, CHANNEL_KEY);
	    if (TextUtils.isEmpty(resolvedChannel)) {
	      return defaultChannel;
	    } else {
	    		cachedChannel = resolvedChannel;
	    		
	    		saveChannel(context, resolvedChannel);
	      return resolvedChannel;
	    }
	}

	private static String readChannelFromPrefs(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int currentVersionCode = getVersionCode(context);
		if (currentVersionCode == -1) {
			return "";
		} else {
			// A missing stored version (-1), or one saved under another versionCode, makes the
			// caller fall back to the APK scan.
			int version = sp.getInt(CHANNEL_VERSION_KEY, -1);
			if (version == -1) {
				return "";
			} else if (currentVersionCode != version) {
				// channel of old version should be ignored and readChannelFromApk
				return "";
			} else {
				return sp.getString(CHANNEL_KEY, "");
			}
		}
	}

	private static String readChannelFromApk(Context context, String channelKey) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		String sourceDir = appInfo.sourceDir;
		String channel = "";

		ZipFile apkZip = null;
		try {
			apkZip = new ZipFile(sourceDir);
			// The first entry whose name starts with this prefix wins. If none does, or the APK
			// cannot be opened, channel stays empty.
			String prefix = "META-INF/" + channelKey;
			Enumeration<?> entries = apkZip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if (name.startsWith(prefix)) {
					channel = name;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != apkZip) {
				try {
					apkZip.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		String[] splits = channel.split("_");
		if (splits == null || splits.length < 2) {
			return "";
		}
		// Drops everything up to and including the first underscore: "META-INF/cztchannel_abc_1"
		// splits into three parts and yields "abc_1". An empty name splits into one part and gives
		// "".
		channel = channel.substring(splits[0].length() + 1);
		return channel;
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static void saveChannel(Context context, String channel) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CHANNEL_KEY, channel);
		// A versionCode of -1 stored here is never accepted on reading, since readChannelFromPrefs
		// returns empty whenever the current code is -1.
		editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
		editor.commit();
	}
}
