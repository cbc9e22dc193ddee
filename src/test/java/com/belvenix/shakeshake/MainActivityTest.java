/*
 * Drives the splash screen through Robolectric against TestServer, which is started before each
 * test, and checks where the splash goes next. launch builds MainActivity and blocks until the
 * activity has either queued another activity or begun finishing. newsPassedOn then takes that
 * queued intent, checks that it targets FrameActivity, and returns the news it carries. Four of
 * the five tests first mark the first run as done through UserSession, so the splash takes its
 * normal path. The first-start test leaves that flag alone, so the clear-and-restart path runs
 * instead.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.belvenix.TestServer;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private MainActivity launch() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Peeking leaves the intent in the queue so newsPassedOn can still take it. A finishing
		// activity also ends the wait, for paths that finish rather than open the next screen.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
		return activity;
	}

	private TVResponse_V1 newsPassedOn(MainActivity activity) {
		// getNextStartedActivity removes the intent from the queue, so each launch's intent can be
		// read this way only once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		return (TVResponse_V1) next.getSerializableExtra("news");
	}

	@Test
	public void splashLoadsNewsAndAdThenOpensFrame() throws Exception {
		UserSession.setFirstRun(context, false);
		MainActivity activity = launch();
		// A visible ad view shows that the ad was fetched and displayed before the splash moved
		// on.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_ads).getVisibility());
		assertEquals("菏泽牡丹文化旅游节开幕", newsPassedOn(activity).recommend_news[0].title);
		assertTrue(activity.isFinishing());
	}

	/** A decoder that refuses every file, as native graphics does here. */
	@org.robolectric.annotation.Implements(android.graphics.BitmapFactory.class)
	public static class RefusingDecoder extends org.robolectric.shadows.ShadowBitmapFactory {
		@org.robolectric.annotation.Implementation
		protected static android.graphics.Bitmap decodeFile(String path) {
			throw new IllegalStateException("cannot decode " + path);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = RefusingDecoder.class)
	public void splashMovesOnWhenItsCachedAdCannotBeDecoded() throws Exception {
		UserSession.setFirstRun(context, false);
		// The cache file is named by String.valueOf of the ad URL's hashCode, inside the image
		// cache directory. An empty file there sends the splash down its cached-ad branch, where
		// the shadow decoder throws.
		java.io.File cached = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/zhhz/cache/xcache/image",
				String.valueOf("http://img.tvnews.example/files/ad_front.png".hashCode()));
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		// The test passes only if the splash still hands the news to FrameActivity after the
		// decode failure.
		newsPassedOn(launch());
	}

	@Test
	public void splashWithoutNetworkUsesCachedNewsAndStillMovesOn() throws Exception {
		UserSession.setFirstRun(context, false);
		// This online launch comes first so that the offline launch below has stored news to fall
		// back on.
		launch();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the second launch run offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = launch();
		assertEquals(2, newsPassedOn(offline).recommend_news.length);
		assertEquals(View.GONE, offline.findViewById(R.id.iv_main_ads).getVisibility());
	}

	@Test
	public void firstStartClearsCacheOnceAndRestarts() throws Exception {
		MainActivity activity = launch();
		// The clearing finishes asynchronously, so the test waits for the flag to drop before it
		// looks for the restart.
		TestServer.waitFor(() -> !UserSession.shouldClearCache(context));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The restart is a scheduled alarm. Its PendingIntent, unwrapped through the shadow, must
		// reopen MainActivity, and the process kill completes the restart.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void deviceIdIsMadeOnceAndKept() throws Exception {
		UserSession.setFirstRun(context, false);
		launch();
		String id = UserSession.getDeviceId(context);
		// The id must be six digits, the literal 699, then six digits. The second launch must keep
		// that id rather than make a new one.
		assertTrue(id, id.matches("\\d{6}699\\d{6}"));
		launch();
		assertEquals(id, UserSession.getDeviceId(context));
	}
}
