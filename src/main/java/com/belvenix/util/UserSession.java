/*
 * Keeps the user's login, profile and device values and the app's settings as separate keys in one
 * private SharedPreferences file, which every stored value reaches through prefs. A key that was
 * never written reads as a fixed default: "" for strings, -1 for the uid and for loadLong, 0 for
 * the saved version code, and true for the sound and first-run flags. Setters save with commit,
 * which writes to disk before returning. Many methods only forward to another accessor, so several
 * names share one key. getImei and getAppVersionCode ask system services instead of the
 * preferences file.
 */
package com.belvenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's and the device's saved state, kept in SharedPreferences.
 */
public class UserSession {

	private static SharedPreferences prefs(Context context) {
		// Within a process the same SharedPreferences instance is returned for a given name, so
		// calling this on every access does not re-read the file.
		return context.getSharedPreferences("usersession", Context.MODE_PRIVATE);
	}

	public static String getCflag(Context context) {
		return prefs(context).getString("cflag", "");
	}

	public static void setCflag(Context context, String cflag) {
		// commit waits for the disk write and returns whether it succeeded; the result is ignored
		// here and in every setter below.
		prefs(context).edit().putString("cflag", cflag).commit();
	}

	/** The logged-in user's id; -1 when nobody is logged in. */
	public static int getUid(Context context) {
		// Login checks compare against -1, so a stored id of -1 reads the same as being logged
		// out.
		return prefs(context).getInt("uid", -1);
	}

	public static int getUserId(Context context) {
		return getUid(context);
	}

	public static void setUid(Context context, int uid) {
		prefs(context).edit().putInt("uid", uid).commit();
	}

	public static String getUserName(Context context) {
		return prefs(context).getString("username", "");
	}

	public static void setUserName(Context context, String userName) {
		prefs(context).edit().putString("username", userName).commit();
	}

	public static String getUserMobile(Context context) {
		return prefs(context).getString("mobile", "");
	}

	public static void setMobile(Context context, String mobile) {
		prefs(context).edit().putString("mobile", mobile).commit();
	}

	public static String getNickname(Context context) {
		return prefs(context).getString("nickname", "");
	}

	public static void setNickname(Context context, String nickname) {
		prefs(context).edit().putString("nickname", nickname).commit();
	}

	public static String getAvatar(Context context) {
		return prefs(context).getString("avatar", "");
	}

	public static void setAvatar(Context context, String avatar) {
		prefs(context).edit().putString("avatar", avatar).commit();
	}

	/**
	 * This reads the same "cflag" key as getUserKey, so the channel flag and the user key are one
	 * value.
	 */
	public static String getChannelFlag(Context context) {
		return getCflag(context);
	}

	/** The id this app made for the device, used where the phone gives no IMEI. */
	public static String getUniqueId(Context context) {
		// getUniqueId, getFallbackImei and fallbackImei all read "deviceId", which stays "" until
		// setDeviceId stores one.
		return getDeviceId(context);
	}

	public static String getFallbackImei(Context context) {
		return getDeviceId(context);
	}

	public static String fallbackImei(Context context) {
		return getDeviceId(context);
	}

	public static void saveChannelFlag(Context context, String flag) {
		setCflag(context, flag);
	}

	public static void saveChannelName(Context context, String name) {
		prefs(context).edit().putString("channelName", name).commit();
	}

	public static String getDeviceId(Context context) {
		return prefs(context).getString("deviceId", "");
	}

	public static void setDeviceId(Context context, String deviceId) {
		prefs(context).edit().putString("deviceId", deviceId).commit();
	}

	/**
	 * The key is the caller's choice. A key that is also used as an int, such as "uid", would be
	 * overwritten with a long, and getInt would then throw ClassCastException.
	 */
	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** True until the one-time cache clear has run. */
	public static boolean shouldClearCache(Context context) {
		// A fresh install has no "firstRun" key, so this returns true until setFirstRun(context,
		// false) is called.
		return prefs(context).getBoolean("firstRun", true);
	}

	public static void setFirstRun(Context context, boolean firstRun) {
		prefs(context).edit().putBoolean("firstRun", firstRun).commit();
	}

	public static String getUsername(Context context) {
		return getUserName(context);
	}

	public static boolean isSoundOn(Context context) {
		// Sound is on by default. The voice getters and setters read and write this same "soundOn"
		// key.
		return prefs(context).getBoolean("soundOn", true);
	}

	public static boolean isVoiceOn(Context context) {
		return isSoundOn(context);
	}

	public static boolean isVoiceEnabled(Context context) {
		return isSoundOn(context);
	}

	/** Sound on or off for the shake screens (isSoundOn reads it). */
	public static void setVoiceOn(Context context, boolean on) {
		prefs(context).edit().putBoolean("soundOn", on).commit();
	}

	public static void setVoiceEnabled(Context context, boolean on) {
		setVoiceOn(context, on);
	}

	/** The phone number of an unsent report, kept per key (the channel). */
	public static String getDraftPhone(Context context, String key) {
		// The key is appended to a fixed prefix, so channel "news" uses "draftPhone_news", and a
		// null key gives "draftPhone_null".
		return prefs(context).getString("draftPhone_" + key, "");
	}

	public static void saveDraftPhone(Context context, String phone, String key) {
		prefs(context).edit().putString("draftPhone_" + key, phone).commit();
	}

	/** The text of an unsent report, kept per key (the channel). */
	public static String getDraftContent(Context context, String key) {
		return prefs(context).getString("draftContent_" + key, "");
	}

	public static void saveDraftContent(Context context, String content, String key) {
		prefs(context).edit().putString("draftContent_" + key, content).commit();
	}

	/** "" until the tip on video upload traffic has been shown once. */
	public static String getVideoTipFlag(Context context) {
		return prefs(context).getString("videoTipFlag", "");
	}

	public static void setVideoTipFlag(Context context, String flag) {
		prefs(context).edit().putString("videoTipFlag", flag).commit();
	}

	/** The version code of the app last started; 0 before the first start. */
	public static int getSavedVersionCode(Context context) {
		// Comparing this with getAppVersionCode shows whether the installed code differs from the
		// one last saved.
		return prefs(context).getInt("versionCode", 0);
	}

	public static void saveVersionCode(Context context, int versionCode) {
		prefs(context).edit().putInt("versionCode", versionCode).commit();
	}

	public static int getAppVersionCode(Context context) {
		try {
			// The version code comes from the package manager for this app's own package; a
			// NameNotFoundException gives 0, the same as the saved-code default.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** A saved number; -1 when none was saved. */
	public static long loadLong(Context context, String key) {
		// A stored -1 cannot be told apart from a missing value.
		return prefs(context).getLong(key, -1);
	}

	public static void saveLong(Context context, String key, long value) {
		putLong(context, key, value);
	}

	/** How long the splash shows the front advert, in seconds. */
	public static void saveDuration(Context context, String duration) {
		prefs(context).edit().putString("duration", duration).commit();
	}

	public static String getUserKey(Context context) {
		return getCflag(context);
	}

	public static String loadDraftPhone(Context context, String key) {
		return getDraftPhone(context, key);
	}

	public static String loadDraftContent(Context context, String key) {
		return getDraftContent(context, key);
	}

	public static String getVideoTipShown(Context context) {
		return getVideoTipFlag(context);
	}

	public static void setVideoTipShown(Context context, String flag) {
		setVideoTipFlag(context, flag);
	}

	public static String getVideoTip(Context context) {
		return getVideoTipFlag(context);
	}

	public static void setVideoTip(Context context, String flag) {
		setVideoTipFlag(context, flag);
	}

	/** The phone's IMEI. */
	public static String getImei(Context context) {
		// This needs the READ_PHONE_STATE permission, and the system returns null where the device
		// reports no id.
		return ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/** The user's invitation code once known; empty before. */
	public static String getInviteCode(Context context) {
		return prefs(context).getString("inviteCode", "");
	}

	public static void saveChannelLogo(Context context, String logo) {
		prefs(context).edit().putString("channelLogo", logo).commit();
	}
}
