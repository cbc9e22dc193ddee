/*
 * Tests the live shake screen: entering a lucky number opens the prize drawer, shakes drawn from
 * simulated accelerometer events win prizes, sound follows the user's setting, and the user's won
 * prizes page in. Every test starts the server, seeds a user and adds an accelerometer before the
 * activity is built; tearDown destroys it. The shake and sounds helpers are static and take a
 * context, so other screens' tests can reuse them.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveShakeActivityTest {
	/**
	 * Read when each test instance is built, inside Robolectric's environment.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<LiveShakeActivity> controller;
	LiveShakeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		// The accelerometer is added before setup so the activity finds a sensor to listen to.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(LiveShakeActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * Enters a number, taps the close button and waits for the server's answer to be applied.
	 */
	private void checkOut(String number) throws Exception {
		activity.editText.setText(number);
		activity.closeButton.performClick();
		TestServer.waitFor(() -> !activity.loading);
	}

	/**
	 * Sends a still reading and then a jump of 600 on x; after each one it idles the main looper
	 * and sleeps 100 ms so the reading is handled and time moves on, and the jump reads as a
	 * shake.
	 */
	static void shake(Context context) throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		for (float x : new float[] { 0, 600 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The shake sounds played so far; the shipped sound opens as the screens open it. */
	static int sounds(Context context, SoundPool pool) throws Exception {
		// The shake.mp3 asset must open with non-zero length.
		assertTrue(context.getAssets().openFd("shake.mp3").getLength() > 0);
		// The count comes from the shadow pool's playedSounds list, read by reflection.
		return ReflectionHelpers.<List<?>>getField(shadowOf(pool), "playedSounds").size();
	}

	/**
	 * Builds the prize row at a position and returns the text of the view with the given id.
	 */
	private String row(int position, int id) {
		View row = activity.prizeList.getAdapter().getView(position, null, activity.prizeList);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void luckyNumberOpensThePrizesAndAShakeWinsOne() throws Exception {
		activity.closeButton.performClick();
		// An empty number only shows a prompt.
		assertEquals(activity.getString(R.string.enterliveshakepwshnjs), ShadowToast.getTextOfLatestToast());
		checkOut("1234");
		assertEquals("幸运数字不正确", ShadowToast.getTextOfLatestToast());
		// A wrong number leaves the drawer hidden.
		assertEquals(View.GONE, activity.drawer.getVisibility());
		checkOut("2015");
		assertEquals("春节联欢晚会现场摇", activity.titleView.getText().toString());
		assertEquals(View.VISIBLE, activity.drawer.getVisibility());
		TestServer.waitFor(() -> activity.messageBox.getVisibility() == View.GONE);
		assertEquals("一等奖", row(0, R.id.textViewPresentNum));
		assertEquals("剩余:1", row(0, R.id.textViewPresentLeft));
		activity.voiceImage.performClick();
		// Tapping the voice icon turns sound off in the session, so the winning shake below plays
		// nothing.
		assertFalse(UserSession.isSoundOn(activity));
		shake(activity);
		TestServer.waitFor(() -> "恭喜您摇中一等奖：平板电脑".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, sounds(activity, activity.soundPool));
		activity.refreshListener.onRefresh();
		TestServer.waitFor(() -> !activity.loading);
		// Refreshing reloads the prizes, now with none of the first prize left, and the refresh
		// spinner stops.
		assertEquals("剩余:0", row(0, R.id.textViewPresentLeft));
		assertFalse(activity.refreshLayout.isRefreshing());
	}

	@Test
	public void drawerHoldsTheButtonsAndMyPrizesOpens() throws Exception {
		checkOut("2015");
		activity.drawer.open();
		assertEquals(R.drawable.shake_report_dragger_down, shadowOf(activity.handleButton.getBackground()).getCreatedFromResId());
		activity.rightButton.performClick();
		activity.leftButton.performClick();
		// While the drawer is open the title buttons do nothing: no screen starts and the activity
		// does not finish.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		activity.drawer.close();
		activity.rightButton.performClick();
		Intent mine = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyLiveShakePresentActivity.class.getName(), mine.getComponent().getClassName());
		// My prizes opens with no type extra.
		assertFalse(mine.hasExtra("type"));
		MyLiveShakePresentActivity prizes = Robolectric.buildActivity(MyLiveShakePresentActivity.class, mine).setup().get();
		TestServer.waitFor(() -> !prizes.loading);
		assertEquals(5, prizes.listView.getCount());
		prizes.listView.setSelection(4);
		shadowOf(prizes.getMainLooper()).idleFor(Duration.ofMillis(100));
		prizes.scrollListener.onScrollStateChanged(prizes.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer is shown while the next page loads and before it arrives.
		assertEquals(1, prizes.listView.getFooterViewsCount());
		TestServer.waitFor(() -> !prizes.loading);
		// The second page adds one prize, for 6 in all.
		assertEquals(6, prizes.listView.getCount());
		assertEquals("重阳晚会现场摇", AdvertisementShakeActivityTest.text(prizes.listView, 5, R.id.textViewName));
	}

	@Test
	public void shakingLoggedOutOpensLogin() throws Exception {
		checkOut("2015");
		UserSession.setUid(app, -1);
		shake(activity);
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Sound is on in this test, so the shake played one sound before login opened.
		assertEquals(1, sounds(activity, activity.soundPool));
		// A second shake task is run by hand.
		LiveShakeActivity.ShakeTask answered = activity.new ShakeTask();
		answered.execute().get(); // the answer comes while the user is away
		controller.pause();
		shadowOf(activity.getMainLooper()).idle();
		// The activity is paused and then idled so the task's result is handled while it is away;
		// after resume its progress dialog must not be showing.
		controller.resume();
		assertFalse(answered.progressDialog.isShowing());
	}
}
