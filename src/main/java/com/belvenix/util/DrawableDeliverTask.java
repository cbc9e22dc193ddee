/*
 * Runnable that DrawableDownloadTask posts to ImageLoader.handler, so the downloaded drawable and
 * its url reach the callback on the handler's thread instead of the pool thread that fetched them.
 */
package com.belvenix.util;

import android.graphics.drawable.Drawable;

import com.belvenix.util.ImageLoader.DrawableCallback;

class DrawableDeliverTask implements Runnable {
	final DrawableDownloadTask task;
	private final DrawableCallback callback;
	private final Drawable drawable;
	private final String url;

	DrawableDeliverTask(final DrawableDownloadTask task,
			final DrawableCallback callback, final Drawable drawable,
			final String url) {
		this.task = task;
		this.callback = callback;
		this.drawable = drawable;
		this.url = url;
	}

	@Override
	public void run() {
		callback.onDrawableLoaded(drawable, url);
	}
}
