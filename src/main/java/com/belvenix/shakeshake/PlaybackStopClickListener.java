/*
 * Stops the video and posts message 0 to the activity's eventHandler.
 */
package com.belvenix.shakeshake;

import android.view.View;

class PlaybackStopClickListener implements View.OnClickListener {
	final VideoViewPlayingActivity activity;

	PlaybackStopClickListener(final VideoViewPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// stopPlayback is skipped while the player is idle.
		if (activity.playerStatus != VideoViewPlayingActivity.PlayerState.PLAYER_IDLE) {
			activity.videoView.stopPlayback();
		}
		// Queued message 0s are dropped first, so exactly one is pending after the click.
		if (activity.eventHandler.hasMessages(0)) {
			activity.eventHandler.removeMessages(0);
		}
		activity.eventHandler.sendEmptyMessage(0);
	}
}
