/*
 * Executor task that reads a url fully into memory and decodes its bounds. It then decodes again
 * with a sample size aimed at 480 by 800, caches the drawable, posts a SampledDeliverTask and
 * saves a copy to disk. Failures are rethrown as RuntimeException without a callback.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belvenix.util.ImageLoader.DrawableCallback;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

class SampledDownloadTask  implements Runnable {

	private final String url;
	private final DrawableCallback callback;
	final ImageLoader loader;
	SampledDownloadTask(final ImageLoader loader,String url, DrawableCallback callback) {
		this.loader=loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bmp = null;
		try {
			InputStream is = new URL(url).openStream();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;
			byte[] data = null;
			if (is != null) {
				// The whole body is buffered so the bytes can be decoded twice without reopening
				// the connection.
				data = loader.readStream(is);
			}
			if (data != null) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			final int height = opts.outHeight;
			final int width = opts.outWidth;
			opts.inSampleSize = 1;
			// Divides the longer side by its target and truncates. 1920x1080 gives 1920/480 = 4,
			// while 400x300 gives 0, which BitmapFactory treats as 1.
			if (width > height) {
				opts.inSampleSize = (int) (width/480f);
			} else {
				opts.inSampleSize = (int) (height/800f);
			}
			Log.e("loadDetailDrawable", "opts.inSampleSize = "
					+ opts.inSampleSize);
			opts.inJustDecodeBounds = false;
			if (data != null) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			loader.drawableCache
					.put(url, new SoftReference<Drawable>(drawable));
			loader.handler.post(new SampledDeliverTask(this, callback,
					drawable, url));
			loader.saveToDisk(drawable, url);
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}
}
