/*
 * Message handler for ImageGridActivity whose switch has only a default branch, so every message
 * is ignored.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.os.Message;

class ImageGridHandler extends Handler {
	final ImageGridActivity owner;

	ImageGridHandler(ImageGridActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
