/*
 * Executor task that fetches a url and decodes it into a Drawable. It stores a soft reference in
 * ImageLoader.drawableCache, posts a DrawableDeliverTask to the loader's handler and only then
 * writes the image to disk, so the callback may run while saving is still underway. Any failure is
 * rethrown as a RuntimeException, and no callback is posted.
 */
package com.belvenix.util;

import android.graphics.drawable.Drawable;

import com.belvenix.util.ImageLoader.DrawableCallback;

import java.lang.ref.SoftReference;
import java.net.URL;

class DrawableDownloadTask implements Runnable {

	private final String url;
	private final DrawableCallback callback;
	final ImageLoader loader;

	DrawableDownloadTask(final ImageLoader loader, String url,
			DrawableCallback callback) {
		this.loader=loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			Drawable drawable = Drawable.createFromStream(new URL(url)
					.openStream(), "image.png");
			loader.drawableCache
					.put(url, new SoftReference<Drawable>(drawable));
			loader.handler.post(new DrawableDeliverTask(this, callback,
					drawable, url));
			loader.saveToDisk(drawable, url);
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}
}
