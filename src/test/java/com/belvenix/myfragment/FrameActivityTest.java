/*
 * Checks the frame activity as the splash opens it. Each test starts the server in setUp, runs the
 * splash until it hands over an intent, and builds the frame from that intent. The fields
 * controller and frame hold the current frame, which the turning test replaces after each
 * recreate. The helpers shown and tap idle the main looper before reading the fragment in the
 * content container, so pending fragment transactions are applied first.
 */
package com.belvenix.myfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belvenix.TestServer;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MainActivity;
import com.belvenix.shakeshake.WebViewPlayActivity;
import com.belvenix.shakeshakehz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The frame as the app's start opens it: an offline first start, turning the phone, tabs after other content, the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<FrameActivity> controller;
	FrameActivity frame;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// controller is set by start, which every test here calls before it ends.
		controller.destroy();
	}

	/** The README's start: the splash (again after the first start's cache clear), then the frame with what it hands on. */
	void start() throws Exception {
		// An explicit intent to MainActivity, rather than the package's launch intent that
		// StartApp uses.
		Intent launch = new Intent(app, MainActivity.class);
		Intent next = null;
		while (next == null) {
			final MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			TestServer.waitFor(() -> splash.isFinishing());
			next = shadowOf(splash).getNextStartedActivity();
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			// When the splash started nothing, the alarm's saved intent relaunches it; when it
			// did, launch is no longer needed and the loop ends with next set.
			launch = next == null ? shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent() : null;
		}
		controller = Robolectric.buildActivity(FrameActivity.class, next).setup();
		frame = controller.get();
	}

	<T> T shown() {
		// idle() runs queued main-looper work without moving the clock, which applies the
		// transaction a tab click commits.
		shadowOf(frame.getMainLooper()).idle();
		// The unchecked cast lets each caller assign the result to the fragment type it expects; a
		// wrong type fails with ClassCastException at that assignment.
		return (T) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	<T> T tap(int tab) {
		frame.findViewById(tab).performClick();
		return shown();
	}

	@Test
	public void tvTabShowsAfterAnOfflineFirstStart() throws Exception {
		// With the server stopped before the splash, the TV tab has no column fragments and its
		// pull-to-refresh is disabled, yet the live shortcut still opens the player.
		TestServer.stop();
		start();
		NewsFragment tv = tap(R.id.rb_tv);
		assertEquals(0, tv.tabFragments.length);
		assertFalse(tv.refreshLayout.isEnabled());
		tv.getView().findViewById(R.id.ll_live_live).performClick();
		assertEquals(WebViewPlayActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningThePhoneKeepsTheTvAndMineTabs() throws Exception {
		// The seeded login lets the mine tab show its own fragment instead of sending the user to
		// login.
		TestServer.seededUser(app);
		start();
		String[] turns = { "+land", "+port" };
		int[] tabs = { R.id.rb_tv, R.id.rb_mine };
		// Pass 0 taps the TV tab and turns to landscape, pass 1 taps the mine tab and turns back
		// to portrait; each configuration change must keep both the activity and the fragment
		// object.
		for (int i = 0; i < 2; i++) {
			Fragment before = tap(tabs[i]);
			RuntimeEnvironment.setQualifiers(turns[i]);
			controller.configurationChange();
			assertSame(frame, controller.get());
			assertSame(before, frame.getSupportFragmentManager().findFragmentById(R.id.fl_content));
			// A frame the system makes again (another setting, a restored process) restores the tab.
			controller.recreate();
			frame = controller.get();
			// Only the class is compared, since the recreated frame holds a new fragment object.
			assertEquals(before.getClass(), shown().getClass());
		}
	}

	@Test
	public void homeTabComesBackAfterSettingsAndTheServicesTile() throws Exception {
		start();
		// The title bar's right button opens settings; tapping home again must bring back a home
		// fragment whose banners load and whose fourth tile switches to the service tab.
		this.<HomePageFragment>shown().getView().findViewById(R.id.buttonright).performClick();
		assertTrue(shown() instanceof SetupFragment);
		HomePageFragment home = tap(R.id.rb_home);
		TestServer.waitFor(() -> home.bannerViews.size() == 3);
		home.numberViews.get(3).performClick();
		assertTrue(shown() instanceof ServiceFragment);
		assertTrue(tap(R.id.rb_home) instanceof HomePageFragment);
	}

	@Test
	public void mineTabSendsALoggedOutUserToLogin() throws Exception {
		start();
		// Logged out, the mine tab leaves the home fragment shown and the home button checked, and
		// starts the login screen.
		assertTrue(tap(R.id.rb_mine) instanceof HomePageFragment);
		assertEquals(R.id.rb_home, frame.tabs.getCheckedRadioButtonId());
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		TestServer.seededUser(app);
		UserCenterFragment mine = tap(R.id.rb_mine);
		// Logging out from the mine fragment brings back the logged-out behaviour on the next tap.
		mine.logoutButton.performClick();
		assertTrue(tap(R.id.rb_mine) instanceof HomePageFragment);
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
	}
}
