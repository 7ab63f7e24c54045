/*
 * Static helpers that read and write app settings as key/value pairs in one private
 * SharedPreferences file, plus two device queries. Each setter gets the preferences through
 * getPreferences, opens an editor, puts one value under a key constant and commits. Each getter
 * reads the same key with a default that is returned when nothing has been stored yet. The device
 * id and network checks go to system services instead and store nothing.
 */
package com.alvatia.fast.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 存储配置文件的类
 *
 */
public class Settings {
	public static final String tag = Settings.class.getSimpleName();
	/**
	 * Name of the preferences file; changing it points every getter at a new, empty file, so
	 * previously stored values would read back as defaults.
	 */
	public final static String ZHUBAJIESHARED = "jelly";
	/**
	 * Key strings under which values are stored; renaming one makes values saved under the old key
	 * unreachable.
	 */
	public final static String CURRENT_LOGINUSER = "currentuser";
	public final static String LAST_PUSH_NOTIFY = "lastnotify";
	public final static String LAST_PUSH_TIME = "lastpushtime";
	public final static String LAST_TOKEN = "lasttoken";
	public final static String KEYIDKEY = "KEYIDKEY";
	public final static String TASK_PROGRESS_NOTIFY = "task_progress_notify";
	public final static String NEW_TASK_NOTIFY = "new_task_notify";
	public final static String IS_FAST_GET_DATA = "is_fast_get_data";
	public final static String ISSHOWSUREDIALOG = "sruedialog";
	public final static String TOKEN = "token";
	public final static String USER_STATIS = "user_status";

	private static SharedPreferences getPreferences(Context context) {
		// Every setting lives in one private preferences file.
		return context.getSharedPreferences(ZHUBAJIESHARED,Context.MODE_PRIVATE);
	}
	public final static String CATEGORYCHECKPOINT="categorypoint";
	/**
	 * Returns 0 when no checkpoint has been saved yet.
	 */
	public static long getCateCheckPoint(Context context) {
		SharedPreferences pref = getPreferences(context);
		return pref.getLong(CATEGORYCHECKPOINT, 0);
	}
	
	public static void setCateCheckPoint(Context context,long checkpoint) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(CATEGORYCHECKPOINT, checkpoint);
		// commit() writes to storage before returning; its boolean result is not checked here.
		editor.commit();
	}
	/**
	 * 查看手机IMEI号 
	 */
	public static String getPhoneImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager.getDeviceId gives, which can be null on a device
		// without telephony.
		return tm.getDeviceId();
	}
	/**
	 * 获取网络状态
	 * @param context
	 * @return
	 */
	public static boolean getNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network means no connection, so the null case returns false before isAvailable
		// is asked.
		if(info == null) {
			return false;
		}
		return info.isAvailable();
	}
	
	/**
	 * 设置keyid
	 * @param context
	 * @param keyid
	 */
	public static void setKeyId(Context context, String keyid) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEYIDKEY, keyid);
		editor.commit();
	}
	
	/**
	 * 返回keyid
	 * @param context
	 * @return
	 */
	public static String getKeyId(Context context) {
		// Gives the empty string when no key id has been stored.
		return getPreferences(context).getString(KEYIDKEY, "");
	}
	
	/**
	 * 上次的推送服务
	 * @param time
	 * @param context
	 */
	public static void setLastPushNotify(long time, Context context) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(LAST_PUSH_NOTIFY, time);
		editor.commit();
	}
	
	/**
	 * 最后一次通知的时间
	 * @param context
	 * @return
	 */
	public static long lastPushNofiy(Context context) {
		// Reads 0 when no notification time was saved.
		return getPreferences(context).getLong(LAST_PUSH_NOTIFY, 0);
	}
	
	/**
	 * Like setLastPushNotify, this takes the time before the context; LAST_PUSH_TIME and
	 * LAST_PUSH_NOTIFY are separate keys, so each keeps its own value.
	 */
	public static void setLastPushTime(long time, Context context) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(LAST_PUSH_TIME, time);
		editor.commit();
	}
	
	public static long lastPushTime(Context context) {
		return getPreferences(context).getLong(LAST_PUSH_TIME, 0);
	}
	
	public static void setLastToken(String token, Context context) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(LAST_TOKEN, token);
		editor.commit();
	}
	public static String getLastToken(Context context) {
		// Empty string when no earlier token was stored.
		return getPreferences(context).getString(LAST_TOKEN, "");
	}
	
	
	/**
	 * 查询进度通知
	 * @param context
	 * @return
	 */
	public static boolean getTaskProgressNotify(Context context) {
		// Defaults to false, so task progress notifications read as off until true is stored.
		return getPreferences(context).getBoolean(TASK_PROGRESS_NOTIFY, false);
	}
	/**
	 * 设置进度通知
	 * @param context
	 * @param isNotify
	 */
	public static void setTaskProgressNotify(Context context, boolean isNotify) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(TASK_PROGRESS_NOTIFY, isNotify);
		editor.commit();
	}
	
	/**
	 * 获得是否允许新任务通知
	 * @param context
	 * @return
	 */
	public static boolean getNewTaskNotify(Context context) {
		// Also defaults to false when the flag was never written.
		return getPreferences(context).getBoolean(NEW_TASK_NOTIFY, false);
	}
	/**
	 *设置新任务的通知
	 * @param context
	 * @param isNotify
	 */
	public static void setNewTaskNotify(Context context, boolean isNotify) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NEW_TASK_NOTIFY, isNotify);
		editor.commit();
	}
	
	public static boolean getIsFastGetData(Context context) {
		// Unlike the two notification flags, this one defaults to true when never set.
		return getPreferences(context).getBoolean(IS_FAST_GET_DATA, true);
	}
	
	public static void setIsFastGetData(Context context, boolean fastGetData) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_FAST_GET_DATA, fastGetData);
		editor.commit();
	}
	
}
