/*
 * Robolectric tests for the audio player screen: playing, pausing, stopping and replaying a
 * stream, pages of comments, posting, likes and shake-for-points. setUp writes a logged-in user
 * into the "usersession" preferences and registers the stream with the media player shadow. It
 * also binds a real AudioService instance and adds an accelerometer, then launches the screen with
 * the thread, board, source and title extras. It waits until the static AudioService.isPlaying is
 * true and loading is over. That static flag is shared with the service, so each test reads
 * playback state through it.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.response.VideoPlayingListResponse;
import com.belvenix.util.UserSession;
import com.belvenix.service.AudioService;
import com.belvenix.shakeshakehz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayingActivityTest {
	static final String STREAM = "http://stream.example/radio/fm1.mp3";
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<AudioPlayingActivity> controller;
	AudioPlayingActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putInt("uid", 7).putString("username", "tester").commit();
		// Duration 60000 ms and no preparation delay, so the player shadow can prepare this source
		// at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// bindService connects to this binder, so the screen talks to a working AudioService
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));
		// Without an accelerometer the screen has no sensor to listen to, and shake() would reach
		// no listener.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent intent = new Intent(app, AudioPlayingActivity.class).putExtra("tid", "3001").putExtra("fid", "55")
				.putExtra("audiosource", STREAM).putExtra("title", "早间新闻");
		controller = Robolectric.buildActivity(AudioPlayingActivity.class, intent).setup();
		activity = controller.get();
		TestServer.waitFor(() -> AudioService.isPlaying && !activity.loading);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listensPausesReplaysAfterStopAndReadsTwoPagesOfComments() throws Exception {
		assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
		activity.pauseButton.performClick();
		assertFalse(AudioService.isPlaying);
		assertEquals(View.VISIBLE, activity.playButton.getVisibility());
		activity.btnStop.performClick();
		activity.btnReplay.performClick();
		TestServer.waitFor(() -> AudioService.isPlaying);
		// Six comments in all. The first page shows five rows, and one footer row marks that more
		// remain.
		assertEquals("6", text(R.id.textViewCommentNum));
		assertEquals(5, activity.commentList.getCount() - activity.commentList.getFooterViewsCount());
		// Row 1 is a reply, shown with its author name followed by the reply marker.
		assertEquals("huadu回复:", ((TextView) activity.commentList.getAdapter().getView(1, null, activity.commentList).findViewById(R.id.textViewName)).getText().toString());
		// Selecting row 4, the last loaded row, then an idle scroll state loads the second page
		// with the sixth comment and drops the footer.
		activity.commentList.setSelection(4);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		activity.scrollListener.onScrollStateChanged(activity.commentList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> !activity.loading);
		assertEquals(6, activity.commentList.getCount());
		assertEquals(0, activity.commentList.getFooterViewsCount());
		// A refresh reloads only the first page, so the count is 5 rows plus the footer again.
		activity.onRefresh();
		TestServer.waitFor(() -> !activity.loading);
		assertEquals(1, activity.commentList.getFooterViewsCount());
		assertEquals(6, activity.commentList.getCount());
	}

	@Test
	public void postsACommentRefusesAnEmptyOneAndLikes() throws Exception {
		activity.sendButton.performClick();
		assertEquals(activity.getString(R.string.enterreply), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_comment)).setText("今天的节目真好");
		activity.sendButton.performClick();
		// Posting raises the count from 6 to 7 and puts the new comment at row 0.
		TestServer.waitFor(() -> "7".equals(text(R.id.textViewCommentNum)) && !activity.loading);
		assertEquals("今天的节目真好", ((TextView) activity.commentList.getAdapter().getView(0, null, activity.commentList).findViewById(R.id.textViewContent)).getText().toString());
		activity.likeIcon.performClick();
		TestServer.waitFor(() -> "4".equals(text(R.id.textViewZanNum)));
		// As another user, with a playing list that has no like block, the tap still turns the
		// icon on but leaves the count at 4.
		UserSession.setUid(app, 8);
		activity.playingList = new VideoPlayingListResponse(); // as a failed list load leaves it, with no like block
		activity.findViewById(R.id.imageViewZaIcon).performClick();
		TestServer.waitFor(() -> shadowOf(((ImageView) activity.findViewById(R.id.imageViewZaIcon)).getDrawable()).getCreatedFromResId() == R.drawable.video_za_icon_on);
		assertEquals("4", text(R.id.textViewZanNum));
	}

	private void shake() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A reading at rest, then one with x at 600, gives a large change between two samples. The
		// real sleep lets wall-clock time pass between them as well as looper time.
		for (float x : new float[] { 0, 600 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	@Test
	public void shakingWhileListeningEarnsPoints() throws Exception {
		shake();
		TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("恭喜！摇得5点积分"));
		// One sound was played for the win.
		assertEquals(1, LiveShakeActivityTest.sounds(activity, activity.soundPool));
		controller.pause();
		AudioPlayingActivity.ShakeScoreTask skipped = activity.new ShakeScoreTask();
		skipped.execute().get(); // no request while the screen is away; its end comes after the user is back
		controller.resume();
		shadowOf(activity.getMainLooper()).idle();
		AudioPlayingActivity.ShakeScoreTask answered = activity.new ShakeScoreTask();
		answered.execute().get(); // the answer comes while the user is away
		controller.pause();
		shadowOf(activity.getMainLooper()).idle();
		controller.resume();
		// The dialog of a task answered while the user was away is closed once the user is back.
		assertFalse(answered.progressDialog.isShowing());
	}

	@Test
	public void shakingLoggedOutOpensLogin() throws Exception {
		// Logged out and with sound off, a shake sends the user to LoginActivity and plays
		// nothing.
		com.belvenix.util.UserSession.setUid(app, -1);
		com.belvenix.util.UserSession.setVoiceOn(app, false);
		shake();
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, LiveShakeActivityTest.sounds(activity, activity.soundPool));
	}
}
