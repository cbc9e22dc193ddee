package com.belvenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the server stand-in (once per JVM, outside Robolectric's class loader) and waits for the app. */
public class TestServer {

	/** Starts the server if it is not running, with its seed data only; the cache folders the splash sets go to the test's storage. */
	public static void start() throws Exception {
		call("reset");
		call("start");
		String root = android.os.Environment.getExternalStorageDirectory().getPath() + "/zhhz";
		com.belvenix.util.ToastUtil.cacheDir = root + "/" + com.belvenix.util.ToastUtil.cacheDirName;
		com.belvenix.util.ToastUtil.adDir = root + "/ad";
	}

	public static void stop() throws Exception {
		call("stop");
	}

	/** The last SMS code the server sent to this number. */
	public static String sms(String mobile) throws Exception {
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		Object data = field.get(null);
		return new org.json.JSONObject(data.toString()).getJSONObject("sms").getString(mobile);
	}

	/** Gives the phone an IMEI, as a device has, and logs the seeded user in. */
	public static void seededUser(android.content.Context context) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		com.belvenix.util.UserSession.setUid(context, 1001);
	}

	private static void call(String method) throws Exception {
		ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getMethod(method).invoke(null);
	}

	/** Runs the main looper (moving its clock) until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
