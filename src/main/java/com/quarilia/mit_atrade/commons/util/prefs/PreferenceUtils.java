/*
 * Static helpers over the app's default SharedPreferences. Each call fetches the store again
 * through prefs, so this class keeps no state of its own. Writes use commit, which saves
 * synchronously before returning.
 */
package com.quarilia.mit_atrade.commons.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置存取工具类（应用的默认设置文件）
 */
public final class PreferenceUtils {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/**
	 * Lets callers tell a stored false apart from a missing key, because getBoolean returns false
	 * for both.
	 */
	public static boolean hasKey(Context context, String key) {
		return prefs(context).contains(key);
	}

	public static Object getValue(Context context, String key) {
		return prefs(context).getAll().get(key);
	}
}
