/*
 * Refreshes VideoViewPlayingActivity's time labels and progress bar on each message 1, then
 * schedules the next refresh.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.os.Message;

class PlaybackProgressHandler extends Handler {

	final VideoViewPlayingActivity activity;

	PlaybackProgressHandler(final VideoViewPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int position = activity.videoView.getCurrentPosition();
			int totalDuration = activity.videoView.getDuration();
			activity.setTimeText(activity.currentTimeText, position);
			activity.setTimeText(activity.durationText, totalDuration);
			// The max is reset on every tick, so the bar's range follows the duration once the
			// video reports it.
			activity.progressBar.setMax(totalDuration);

			if (activity.videoView.isPlaying()) {
				activity.progressBar.setProgress(position);
			}

			// Re-posting after 200 ms gives about five refreshes a second until the messages are
			// removed.
			activity.progressHandler.sendEmptyMessageDelayed(1, 200);
			break;
		default:
			break;
		}
	}
}
