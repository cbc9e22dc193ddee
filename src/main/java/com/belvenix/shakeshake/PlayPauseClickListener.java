/*
 * Toggles the activity's video between playing and paused and swaps the button image to match.
 */
package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.shakeshakehz.R;

class PlayPauseClickListener implements View.OnClickListener {
	final VideoViewPlayingActivity activity;

	PlayPauseClickListener(final VideoViewPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The image shown is the action the next tap takes: play while paused, pause while
		// playing.
		if (activity.videoView.isPlaying()) {
			activity.playButton.setImageResource(R.drawable.play_btn_style);
			activity.videoView.pause();
		} else {
			activity.playButton.setImageResource(R.drawable.pause_btn_style);
			activity.videoView.start();
		}
	}
}
