/*
 * Starts a fresh RefreshCommentsTask of the given AudioPlayingActivity each time it runs.
 */
package com.belvenix.shakeshake;

class RefreshDelayRunnable implements Runnable {
	final AudioPlayingActivity activity;

	RefreshDelayRunnable(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.new RefreshCommentsTask().execute();
	}
}
