/*
 * Calls loadCachedValue through a server outage. While the server is up, the call returns the body
 * and stores it. While the server is down, a stored URL returns its last value and an unseen URL
 * returns "". The finally block restarts the server even when an assertion fails.
 */
package com.belvenix.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.belvenix.TestServer;
import com.belvenix.response.MemoryCache;
import com.c.a.c.c.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WapiUtilTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void failedRequestReturnsLastStoredValueAndSuccessReplacesIt() throws Exception {
		TestServer.start();
		String url = "http://img.tvnews.example/hz_newslist-34182-1.json";
		String first = WapiUtil.loadCachedValue(url, context, false);
		assertTrue(first.contains("recommend_news"));
		TestServer.stop();
		try {
			assertEquals(first, WapiUtil.loadCachedValue(url, context, false));
			// This URL was never loaded, so nothing is stored for it and the result is the empty
			// string.
			assertEquals("", WapiUtil.loadCachedValue("http://img.tvnews.example/hz_newslist-1-9.json", context, false));
		} finally {
			TestServer.start();
		}
		assertEquals(first, WapiUtil.loadCachedValue(url, context, false));
		assertEquals(first, WapiUtil.loadCachedValue(url, context, true));
		// Several successful loads of the same URL must leave a single result for the key = url
		// condition.
		assertEquals(1, DatabaseProvider.getDatabase(context).b(e.a(MemoryCache.class).a("key", "=", url)).size());
	}
}
