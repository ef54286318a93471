/*
 * Thin wrappers over a named private SharedPreferences file; the CDN pair and the city pair do the
 * same work and differ only by name, so the caller's file and key choose the value.
 */
package cn.valmevex.doctor.base.utils;

import android.content.Context;

/**
 * 简单的偏好设置读写
 */
public class PrefUtils {

	public static void setQiNiuCDN(Context context, String prefsName, String key, String value) {
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getQiNiuCDN(Context context, String prefsName, String key, String defValue) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setUserCityPreference(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getUserCityPreference(Context context, String prefsName, String key, String defValue) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
