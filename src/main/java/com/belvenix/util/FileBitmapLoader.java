/*
 * Loads bitmaps into ImageViews from a local path or a fallback path, keeping soft references
 * keyed by whichever one is used. displayBitmap serves a cache hit at once. On a miss it blanks
 * the view and starts a FileLoadThread, which decodes through decodeSampledFile, stores the result
 * with cacheBitmap and posts delivery through handler. That handler binds to the Looper of the
 * thread that constructs this loader.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileBitmapLoader {

	public Handler handler = new Handler();
	public final String tag = getClass().getSimpleName();

	private Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * 添加bitmap缓存
	 */
	public void cacheBitmap(String path, Bitmap bp) {
		if (!TextUtils.isEmpty(path) && bp != null) {
			bitmapCache.put(path, new SoftReference<Bitmap>(bp));
		}
	}

	/**
	 * Works in two passes: the first reads only the dimensions, then the file is reopened and
	 * decoded with a power-of-two sample size. A missing file throws from FileInputStream.
	 */
	public Bitmap decodeSampledFile(String filepath) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				new File(filepath)));
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, ops);
		bis.close();
		// 设置缩放比例
		final int height = 256;
		final int width = 256;
		int scale = 0;

		// 压缩倍数
		while (true) {
			// Finds the smallest shift that fits both sides within 256. For 1000x600, scale 2
			// gives 250x150, so inSampleSize becomes 4.
			if (ops.outWidth >> scale <= width
					&& ops.outHeight >> scale <= height) {
				break;
			}
			scale++;
		}

		bis = new BufferedInputStream(new FileInputStream(new File(filepath)));
		ops.inSampleSize = (int) Math.pow(2.0D, scale);
		ops.inJustDecodeBounds = false;

		Bitmap bp = BitmapFactory.decodeStream(bis, null, ops);
		bis.close();
		return bp;
	}

	public void displayBitmap(ImageView view, String path, String url,
			BitmapCallback callback) {
		String key = null;
		boolean fromFile = false;
		if (!TextUtils.isEmpty(path)) {
			fromFile = true;
			key = path;
		} else {
			if (!TextUtils.isEmpty(url)) {
				key = url;
			} else {
				Log.e(tag, "no paths pass in");
				return;
			}
		}

		// A key whose soft reference has been cleared falls through to a reload.
		if (bitmapCache.containsKey(key)) {
			SoftReference<Bitmap> bitmapRef = bitmapCache.get(key);
			Bitmap bitmap = bitmapRef.get();
			if (bitmap != null) {
				if (callback != null) {
					// The callback runs before the view is set, so the view ends up showing the
					// cached bitmap.
					callback.onBitmapLoaded(view, bitmap, url);
				}
				view.setImageBitmap(bitmap);
				Log.d(tag, "hit cache");
				return;
			}
		}

		view.setImageBitmap(null);
		// try file load thread
		new FileLoadThread(this, fromFile, path, url, key, callback, view)
				.start();
	}

	public static interface BitmapCallback {
		public void onBitmapLoaded(ImageView imageView, Bitmap bp,
				Object... otherArgs);
	}

}
