/*
 * Keeps one MediaPlayer for a stream address and controls it through the bound AudioBinder. play
 * reuses the player when the same source is asked for again; otherwise it builds a new player and
 * prepares it asynchronously, and onPrepared then starts it and runs the stored callback. The
 * static running and isPlaying flags are shared across the process and are updated by onCreate,
 * onDestroy and every binder call.
 */
package com.belvenix.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/** Plays an audio programme's stream in the background; the screen drives it through AudioBinder. */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {
	public static boolean running;
	public static boolean isPlaying;

	private MediaPlayer player;
	private String source;
	private Runnable onReady;
	private final AudioBinder binder = new AudioBinder();

	public class AudioBinder extends Binder {
		/** Plays source from its start, or goes on where it was paused; onReady runs once it plays. */
		public void play(String newSource, Runnable ready) {
			onReady = ready;
			// For the same source with a live player, playback resumes without a new prepare, so
			// ready runs at once instead of through onPrepared.
			if (player != null && newSource != null && newSource.equals(source)) {
				player.start();
				isPlaying = true;
				ready.run();
				return;
			}
			// A different source first drops the old player, so the service holds at most one
			// MediaPlayer at a time.
			release();
			source = newSource;
			try {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(AudioService.this);
				player.setDataSource(source);
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void pause() {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
			isPlaying = false;
		}

		public void stop() {
			release();
		}

		public void replay(Runnable ready) {
			String again = source;
			// release nulls only player, so play then takes the new-player path and the same
			// stream starts again from its beginning.
			release();
			play(again, ready);
		}

		public void release() {
			if (player != null) {
				player.release();
				player = null;
			}
			isPlaying = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		isPlaying = true;
		if (onReady != null) {
			onReady.run();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		binder.release();
		running = false;
		super.onDestroy();
	}
}
