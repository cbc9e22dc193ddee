/*
 * Links the seek bar to video playback: each progress change updates the activity's progress
 * display, while a drag stops handling of message 1 until release.
 */
package com.belvenix.shakeshake;

import android.util.Log;
import android.widget.SeekBar;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final VideoViewPlayingActivity activity;

	VideoSeekBarListener(VideoViewPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.updateProgress(activity.seekBar, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.handler.removeMessages(1);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Seeking happens only when the drag is released, and message 1 is sent again afterwards
		// so its handling resumes.
		activity.videoView.seekTo(progress);
		Log.v("VideoViewPlayingActivity", "seek to " + progress);
		activity.handler.sendEmptyMessage(1);
	}
}
