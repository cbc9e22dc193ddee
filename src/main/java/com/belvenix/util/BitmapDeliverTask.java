/*
 * Runnable that FileLoadThread posts to FileBitmapLoader.handler after decoding; on the handler's
 * thread it hands the thread's bp field, the target view and the url to the callback.
 */
package com.belvenix.util;

import android.widget.ImageView;

import com.belvenix.util.FileBitmapLoader.BitmapCallback;

class BitmapDeliverTask implements Runnable {
	final FileLoadThread task;
	private final BitmapCallback callback;
	private final String url;
	private final ImageView view;

	BitmapDeliverTask(final FileLoadThread task,
			final BitmapCallback callback,final ImageView view, final String url) {
		this.task = task;
		this.callback = callback;
		this.view = view;
		this.url = url;
	}

	@Override
	public void run() {
		callback.onBitmapLoaded(view, task.bp, url);
	}
}
