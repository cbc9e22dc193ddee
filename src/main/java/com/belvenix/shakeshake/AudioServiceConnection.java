/*
 * Links AudioPlayingActivity to AudioService. On connect, the binder is stored on the activity,
 * the loading bar is shown and the binder is asked to play audioSource, with this object passed as
 * the callback. run() later hides the bar and refreshes the play buttons. On disconnect the
 * activity's serviceBinder is set back to null.
 */
package com.belvenix.shakeshake;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.belvenix.service.AudioService;

/** Once bound, plays the programme's stream; as a Runnable it shows the buttons once the stream plays. */
class AudioServiceConnection implements ServiceConnection, Runnable {
	final AudioPlayingActivity activity;

	AudioServiceConnection(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.serviceBinder = (AudioService.AudioBinder) binder;
		activity.loadingBar.setVisibility(View.VISIBLE);
		activity.serviceBinder.play(activity.audioSource, this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBinder = null;
	}

	@Override
	public void run() {
		activity.loadingBar.setVisibility(View.GONE);
		activity.updatePlayButtons();
	}
}
