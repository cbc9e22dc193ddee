/*
 * Click listener that holds the video playing activity it was created for in a final field.
 */
package com.belvenix.shakeshake;

import android.view.View;

class VideoPlayingClickListener implements View.OnClickListener {
	final VideoViewPlayingActivity activity;

	VideoPlayingClickListener(VideoViewPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
