/*
 * Plays the video given in the extra "url". onCreate wires the buttons, the seek bar and
 * PlaybackProgressHandler, then sends message 0 to EventHandler, which sets the URI, starts
 * playback and starts progress ticks with message 1. onPrepared and onCompletion move playerStatus
 * from PREPARING to PREPARED and back to IDLE, and completion also swaps the button back to the
 * play image. onDestroy drops pending ticks before stopping playback.
 */
package com.belvenix.shakeshake;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Plays the video or stream of the extra "url" with play/pause, restart, a seek bar and times. */
public class VideoViewPlayingActivity extends SwipeBackActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	enum PlayerState {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}

	String url;
	VideoView videoView;
	ImageView playButton;
	TextView currentTimeText;
	TextView durationText;
	SeekBar progressBar;
	SeekBar seekBar;
	Handler progressHandler;
	Handler handler;
	Handler eventHandler;
	PlayerState playerStatus = PlayerState.PLAYER_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoviewplaying);
		url = getIntent().getStringExtra("url");
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		playButton = (ImageView) findViewById(R.id.btn_play);
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		findViewById(R.id.btn_stop).setOnClickListener(new PlaybackStopClickListener(this));
		findViewById(R.id.ll_controller).setOnClickListener(new VideoPlayingClickListener(this));
		currentTimeText = (TextView) findViewById(R.id.textViewCurrentTime);
		durationText = (TextView) findViewById(R.id.textViewDuration);
		progressBar = (SeekBar) findViewById(R.id.seekBarProgress);
		// seekBar and progressBar name the same widget, and handler and progressHandler below name
		// the same handler.
		seekBar = progressBar;
		seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
		progressHandler = new PlaybackProgressHandler(this);
		handler = progressHandler;
		eventHandler = new EventHandler();
		// Sending a message, rather than calling directly, means playback starts only after
		// onCreate has returned on the main thread.
		eventHandler.sendEmptyMessage(0);
	}

	/** What 0: (re)starts playing the url and the progress ticks. */
	class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				playerStatus = PlayerState.PLAYER_PREPARING;
				videoView.setVideoURI(Uri.parse(url));
				videoView.start();
				playButton.setImageResource(R.drawable.pause_btn_style);
				// Queued 1 messages are cleared first, so a restart leaves exactly one tick
				// pending.
				progressHandler.removeMessages(1);
				progressHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playerStatus = PlayerState.PLAYER_PREPARED;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playerStatus = PlayerState.PLAYER_IDLE;
		playButton.setImageResource(R.drawable.play_btn_style);
	}

	void setTimeText(TextView view, int millis) {
		// Negative positions show as 00:00. Example: 125400 ms is 125 s, shown as 02:05. Minutes
		// are not capped, so 3725000 ms shows as 62:05.
		int seconds = Math.max(millis, 0) / 1000;
		view.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	void updateProgress(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// The bar value is taken as milliseconds, so the time text always matches the bar.
		setTimeText(currentTimeText, progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Ticks are cancelled before stopPlayback, so no queued tick runs after the video has
		// stopped.
		progressHandler.removeMessages(1);
		videoView.stopPlayback();
		super.onDestroy();
	}
}
