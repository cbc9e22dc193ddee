/*
 * Launches the video player the way ToastUtil.playVideo does from a plain activity, then builds
 * the player from the intent that was started. The duration is set on the shadow VideoView after
 * setup. The test waits until playback has begun and the progress bar max equals the duration.
 * With 90000 ms, the duration label reads "01:30"; seeking to 30000 ms makes the current-time
 * label read "00:30". Seeking goes through a fresh VideoSeekBarListener's onStopTrackingTouch
 * after the bar's progress is set, so the video position follows the bar.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayingActivityTest {
	@Test
	public void playsPausesAndSeeksAVideo() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ToastUtil.playVideo(caller, "http://img.tvnews.example/files/clip.mp4");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		VideoViewPlayingActivity activity = Robolectric.buildActivity(VideoViewPlayingActivity.class, intent).setup().get();
		shadowOf(activity.videoView).setDuration(90000);
		assertEquals("http://img.tvnews.example/files/clip.mp4", shadowOf(activity.videoView).getVideoURIString());
		TestServer.waitFor(() -> activity.videoView.isPlaying() && activity.progressBar.getMax() == 90000);
		assertEquals("01:30", ((TextView) activity.findViewById(R.id.textViewDuration)).getText().toString());
		// The play button toggles playback: this first click pauses, and the click at the end
		// resumes.
		activity.playButton.performClick();
		assertFalse(activity.videoView.isPlaying());
		activity.seekBar.setProgress(30000);
		// onStopTrackingTouch reads the bar's progress. The seek therefore happens only after
		// setProgress, and the position becomes 30000.
		new VideoSeekBarListener(activity).onStopTrackingTouch(activity.seekBar);
		assertEquals(30000, activity.videoView.getCurrentPosition());
		TestServer.waitFor(() -> "00:30".equals(((TextView) activity.findViewById(R.id.textViewCurrentTime)).getText().toString()));
		activity.playButton.performClick();
		assertTrue(activity.videoView.isPlaying());
	}
}
