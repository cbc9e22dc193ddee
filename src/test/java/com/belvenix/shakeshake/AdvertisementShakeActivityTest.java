/*
 * Exercises the ad shake screen: the task list and its states, a winning shake, the refusal of a
 * second win, the sound toggle, a task's prize list and the user's won prizes. setUp gives the
 * sensor manager an accelerometer and waits until the two seeded tasks have loaded. Shakes and
 * sound counts reuse helpers from LiveShakeActivityTest. The last test runs LiveShakeTask around
 * pause and resume and checks that its progress dialog is gone afterward.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementShakeActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<AdvertisementShakeActivity> controller;
	AdvertisementShakeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		// The shadow sensor manager gets an accelerometer, so the screen has a sensor to register
		// its shake listener on.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(AdvertisementShakeActivity.class).setup();
		activity = controller.get();
		// The task list loads asynchronously; waiting for both seeded tasks makes every test start
		// from a full list.
		TestServer.waitFor(() -> activity.taskList != null && activity.taskList.size() == 2);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	static String text(ListView list, int position, int id) {
		// Builds a row through the adapter with no view to reuse and reads one TextView from it,
		// so rows can be checked without laying out the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void shakeWinsAnAdPrizeThatTheListAndMyPrizesShow() throws Exception {
		assertEquals("周末摇奖品", activity.titleView.getText().toString());
		assertEquals("进行中", text(activity.listView, 0, R.id.textViewPostStatus));
		assertEquals("已抽完", text(activity.listView, 1, R.id.textViewPostStatus));
		LiveShakeActivityTest.shake(activity);
		TestServer.waitFor(() -> "恭喜您摇中一等奖：牡丹节门票两张".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The winning shake played exactly one sound.
		assertEquals(1, LiveShakeActivityTest.sounds(activity, activity.soundPool));
		// Tapping the voice view turns sound off, so the second shake (refused, since the user
		// already won) leaves the sound count at 1.
		activity.voiceView.performClick();
		LiveShakeActivityTest.shake(activity);
		TestServer.waitFor(() -> "您已经中过奖了，把机会留给别人吧".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, LiveShakeActivityTest.sounds(activity, activity.soundPool));
		activity.refreshListener.onRefresh();
		// A refresh sets checkingOut until it ends; once it is false, row 0 reads as won.
		TestServer.waitFor(() -> !activity.checkingOut);
		assertEquals("已中奖", text(activity.listView, 0, R.id.textViewPostStatus));
		activity.rightButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Type 1 opens the prize list for ad shakes; that list holds the single prize just won,
		// shown as level and name.
		assertEquals(1, intent.getIntExtra("type", 0));
		MyLiveShakePresentActivity mine = Robolectric.buildActivity(MyLiveShakePresentActivity.class, intent).setup().get();
		TestServer.waitFor(() -> !mine.loading);
		assertEquals(1, mine.listView.getCount());
		assertEquals("一等奖 牡丹节门票两张", text(mine.listView, 0, R.id.textViewPresentName));
	}

	@Test
	public void rowOpensTheTasksPrizes() throws Exception {
		activity.listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The task id goes into the intent as the string "21", not as a number.
		assertEquals("21", intent.getStringExtra("task_id"));
		AdvertisementPresentActivity present = Robolectric.buildActivity(AdvertisementPresentActivity.class, intent).setup().get();
		TestServer.waitFor(() -> present.prizes.size() == 1);
		assertEquals("牡丹节门票", ((TextView) present.findViewById(R.id.textviewtitle)).getText().toString());
		// The prize row shows how many of this prize are left, here 2.
		assertEquals("剩余:2", text(present.listView, 0, R.id.textViewPresentLeft));
	}

	@Test
	public void aShakeAnsweredAroundALeaveNeitherCrashesNorLeavesItsDialog() throws Exception {
		controller.pause();
		AdvertisementShakeActivity.LiveShakeTask skipped = activity.new LiveShakeTask();
		skipped.execute().get(); // no request while the screen is away; its end comes after the user is back
		controller.resume();
		// Idling runs the ending of the skipped task, now that the user is back.
		shadowOf(activity.getMainLooper()).idle();
		AdvertisementShakeActivity.LiveShakeTask answered = activity.new LiveShakeTask();
		answered.execute().get(); // the answer comes while the user is away
		// A pause and resume after the answer must leave the task's progress dialog closed.
		controller.pause();
		shadowOf(activity.getMainLooper()).idle();
		controller.resume();
		assertFalse(answered.progressDialog.isShowing());
	}
}
