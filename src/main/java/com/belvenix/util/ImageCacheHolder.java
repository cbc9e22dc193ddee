package com.belvenix.util;

import android.content.Context;

import com.c.a.a_2;
import com.belvenix.shakeshakehz.R;

public class ImageCacheHolder {
	private static a_2 cache;

	public static a_2 getCache(final Context context) {
		if (cache == null) {
			cache = new a_2(context, ToastUtil.cacheDir + "/xcache/image");
			cache.b(true);
			cache.a(true);
			cache.a(889032704L);
			cache.b(R.drawable.loading_thumb);
			cache.a(R.drawable.loading_thumb);
		}
		return cache;
	}

	/**
	 * Only the first call of either overload builds the cache. Later calls return it unchanged, so
	 * withDefaultImage matters only on that first call.
	 */
	public static a_2 getCache(final Context context, boolean withDefaultImage) {
		if (cache == null) {
			cache = new a_2(context, ToastUtil.cacheDir + "/xcache/image");
			cache.b(true);
			cache.a(true);
			cache.a(889032704L);
			if (withDefaultImage) {
				cache.b(R.drawable.loading_thumb);
				cache.a(R.drawable.loading_thumb);
			}
		}
		return cache;
	}
}
