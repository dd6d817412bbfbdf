/*
 * Reads and writes string values in named SharedPreferences files through one process-wide
 * instance, optionally keeping each value in a static map of weak references so repeat reads can
 * skip the preferences lookup. The base and config helpers only fix the file name and mode before
 * calling saveValueWithCache or getValueWithCache. A read hits a cached value only when it passes
 * the same file name, mode and key as the call that cached it.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class SharedPrefsCache {

	public static final String SETTINGS_FILE = "settings";
	public static final String LOGS_FILE = "logs";
	public static final String NEWS_READ_LIST_KEY = "news_read_list";
	public static final String LOG_EVENT_LIST_KEY = "log_event_list";

	private static final String BASE_SHARED_FILE = "base_shared";
	private static final String CONFIG_FILE = "pref_tn_config_name";

	private static final int MODE_WORLD_READABLE = 0x1;

	private static final int MODE_WORLD_WRITEABLE = 0x2;

	/**
	 * Below Honeycomb this is 0 (MODE_PRIVATE); from Honeycomb on it is 4, which makes the
	 * framework recheck the file on disk in case another process changed it.
	 */
	public final static int PREF_MODE = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0
			: 4;// MODE_MULTI_PROCESS
	private final String namePrefix = "Shared";
	private Context appContext;

	private static SharedPrefsCache instance = null;

	/**
	 * Keys join file name, mode and key, so file "base_shared", mode 4, key "uid" gives
	 * "base_shared4uid". The garbage collector may clear any value, after which reads fall back to
	 * the file.
	 */
	private static HashMap<String, WeakReference<String>> valueCache = new HashMap<String, WeakReference<String>>();

	private SharedPrefsCache(Context c) {
		appContext = c.getApplicationContext();
	}

	/**
	 * The first call's Context fixes the application context kept for the life of the process;
	 * later arguments are ignored.
	 */
	public static SharedPrefsCache getInstance(Context c) {
		synchronized (SharedPrefsCache.class) {
			if (instance == null)
				instance = new SharedPrefsCache(c);
			return instance;
		}
	}

	private void putString(SharedPreferences pf, String key, String string) {
		SharedPreferences.Editor editor = pf.edit();
		editor.putString(key, string);
		editor.commit();
	}



	/**
	 * 清空shared
	 *
	 * @param name
	 * @param mode
	 */
	public void clear(String name, int mode) {
		// Only the file is emptied; valueCache is not touched, so cached reads can still return
		// values held before the clear.
		SharedPreferences pf = appContext.getSharedPreferences(name, mode);
		SharedPreferences.Editor editor = pf.edit();
		editor.clear();
		editor.commit();
	}



	/**
	 * 若使用此方法，请自行写好相应getValue方法</br> use
	 * getValueWithCache(name,mode,key,default,false)
	 *
	 * @param name
	 * @param mode
	 * @param key
	 * @param value
	 */
	public void saveValue(String name, int mode, String key, String value) {
		saveValueWithCache(name, mode, key, value, false);
	}

	/**
	 * 保存字符串</br> 若使用此方法，请自行写好相应getValue方法</br> use
	 * getValueWithCache(name,mode,key,default,true)
	 *
	 * @param name
	 * @param mode
	 * @param key
	 * @param value
	 * @param cache
	 */
	public void saveValueWithCache(String name, int mode, String key,
			String value, boolean cache) {
		// Null and empty values are cached as "", and this happens for any mode, even ones
		// getValueWithCache never caches on read.
		if (cache) {
			if (TextUtils.isEmpty(value)) {
				valueCache.put(name + mode + key, new WeakReference<String>(""));
			} else {
				valueCache.put(name + mode + key, new WeakReference<String>(
						value));
			}
		}
		putString(appContext.getSharedPreferences(name, mode), key, value);
	}

	public void removeKeys(String name, int mode, ArrayList<String> keys) {
		// A null or empty list returns before the file is opened; all removals go in one commit
		// and valueCache keeps its entries.
		if (keys == null || keys.size() < 1)
			return;
		SharedPreferences pf = appContext.getSharedPreferences(name, mode);
		SharedPreferences.Editor editor = pf.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public void saveConfigValue(String key, String value) {
		// Either branch passes the value of PREF_MODE, since below Honeycomb that is 0, the same
		// as MODE_PRIVATE.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			saveValue(CONFIG_FILE, Context.MODE_PRIVATE, key, value);
		else
			saveValue(CONFIG_FILE, SharedPrefsCache.PREF_MODE, key, value);
	}

	/**
	 * 保存基本信息
	 *
	 * @param key
	 * @param value
	 * @param withCache
	 */
	public void saveBaseValue(String key, String value, boolean withCache) {
		saveValueWithCache(BASE_SHARED_FILE, PREF_MODE, key, value, withCache);
	}

	/**
	 * 若使用此方法，请自行写好相应saveValue方法</br> use
	 * saveValue(name,mode,key,value) 或 saveValueWithCache(name,mode,key,value,
	 * cache)
	 *
	 * @param name
	 * @param mode
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getValue(String name, int mode, String key, String defValue) {
		return getValueWithCache(name, mode, key, defValue, false);
	}

	/**
	 * 若使用此方法，则使用该规则保存文件写入</br> use
	 * with saveValueWithCache(name,mode,key,value)</br> but must
	 * be {@link #PREF_MODE} otherwise,the data can't be cached</br>
	 *
	 * @param name
	 * @param mode
	 * @param key
	 * @param defValue
	 * @param cache
	 * @return
	 */
	public String getValueWithCache(String name, int mode, String key,
			String defValue, boolean cache) {
		if (cache) {
			String value;
			if (valueCache.containsKey(name + mode + key)) {
				WeakReference<String> ret = valueCache.get(name + mode + key);
				// A cached "" is returned as is, so a key saved as empty or null yields "" here
				// rather than defValue.
				if (ret.get() != null) {
					value = ret.get();
					return value;
				}
			}
		}

		SharedPreferences pf = appContext.getSharedPreferences(name, mode);
		String ret = pf.getString(key, defValue);
		// Caching on read needs the flag, mode equal to PREF_MODE and an existing key, so a
		// missing key's defValue is never cached and each such call reads the file again.
		if (cache && mode == PREF_MODE && pf.contains(key)) {
			if (!TextUtils.isEmpty(ret))
				valueCache.put(name + mode + key, new WeakReference<String>(
						ret));
			else
				valueCache.put(name + mode + key, new WeakReference<String>(""));
		}
		
		return ret;
	}

	/**
	 * 读取基本信息，cache 为 true 时先查缓存</br>
	 *
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getBaseValue(String key, String defValue, boolean cache) {
		return getValueWithCache(BASE_SHARED_FILE, PREF_MODE, key, defValue,
				cache);
	}
	

	public String getBaseString(String key, String defValue) {
		return getValue(BASE_SHARED_FILE, PREF_MODE, key, defValue);
	}


	public  Map<String, ?> getAll2(String name,int mode){
		return appContext.getSharedPreferences(name, mode).getAll();
	}

	/**
	 * @param key
	 * @param value
	 */
	public void putBaseValue(String key, String value) {
		// This never touches valueCache, so an entry cached earlier for the key can still be
		// returned by getBaseValue(key, def, true).
		saveValueWithCache(BASE_SHARED_FILE, PREF_MODE, key, value, false);
	}

	/**
	 * Unlike the private overload taking a SharedPreferences, this writes to the base file through
	 * putBaseValue.
	 */
	public void putString(String key, String value) {
		putBaseValue(key, value);
	}

	public String getBaseValue(String key) {
		return getBaseString(key, "");
	}

	/**
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getConfigValue(String key, String defValue) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return getValueWithCache(
					CONFIG_FILE,
					Context.MODE_PRIVATE,
					key, defValue, false);
		else
			return getValueWithCache(CONFIG_FILE,
					SharedPrefsCache.PREF_MODE, key, defValue, false);
	}

}
