package com.belvenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the server stand-in (once per JVM, outside Robolectric's class loader) and waits for the app. */
public class TestServer {

	public static void start() throws Exception {
		call("start");
	}

	public static void stop() throws Exception {
		call("stop");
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
