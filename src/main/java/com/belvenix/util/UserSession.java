package com.belvenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's and the device's saved state, kept in SharedPreferences.
 */
public class UserSession {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("usersession", Context.MODE_PRIVATE);
	}

	public static String getCflag(Context context) {
		return prefs(context).getString("cflag", "");
	}

	public static void setCflag(Context context, String cflag) {
		prefs(context).edit().putString("cflag", cflag).commit();
	}

	public static String getDeviceId(Context context) {
		return prefs(context).getString("deviceId", "");
	}

	public static void setDeviceId(Context context, String deviceId) {
		prefs(context).edit().putString("deviceId", deviceId).commit();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** True until the one-time cache clear has run. */
	public static boolean shouldClearCache(Context context) {
		return prefs(context).getBoolean("firstRun", true);
	}

	public static void setFirstRun(Context context, boolean firstRun) {
		prefs(context).edit().putBoolean("firstRun", firstRun).commit();
	}

	/** The logged-in user's id; -1 when nobody is logged in. */
	public static int getUid(Context context) {
		return prefs(context).getInt("uid", -1);
	}

	public static int getUserId(Context context) {
		return getUid(context);
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username", "");
	}

	public static boolean isSoundOn(Context context) {
		return prefs(context).getBoolean("soundOn", true);
	}
}
