/*
 * Checks SpecialNewsActivity: a news list with a banner header loaded from the TestServer, opening
 * a row's thread, loading another page by dragging to the end, and opening an advert from the
 * banner. setUp starts the server, sets cflag "zhhz" and waits for newsList to turn visible, so
 * both tests begin with the first page shown. tearDown destroys the activity.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belvenix.TestServer;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpecialNewsActivityTest {
	ActivityController<SpecialNewsActivity> controller;
	SpecialNewsActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(RuntimeEnvironment.getApplication(), "zhhz");
		controller = Robolectric.buildActivity(SpecialNewsActivity.class).setup();
		activity = controller.get();
		TestServer.waitFor(() -> activity.newsList.getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void readsTwoPagesAndOpensARowsThread() throws Exception {
		// The count includes the banner header and the footer: five news rows + 1 + 1 = 7.
		assertEquals(7, activity.newsList.getCount());
		// Position 1 is the first news row after the header.
		activity.newsList.performItemClick(null, 1, 1);
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(SZTVViewThreadActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("260400", thread.getStringExtra("tid"));
		// The drag starts one pixel above the list's bottom edge at its horizontal centre. Each
		// event comes 100 ms after the last, and the y moves up 100 px per step until i = 10, 1000
		// px in all. The up event at i = 11 lands on the same point after a 100 ms rest.
		float x = activity.newsList.getWidth() / 2f, y = activity.newsList.getHeight() - 1;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) { // a finger drags the list up to its end, rests and lets go
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.newsList.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, x, y - Math.min(i, 10) * 100, 0));
		}
		// The second page adds one row, 5 + 1 = 6, and removes the footer.
		TestServer.waitFor(() -> activity.items.size() == 6 && !activity.loading);
		assertEquals(0, activity.newsList.getFooterViewsCount());
		assertEquals(1, activity.newsList.getHeaderViewsCount());
		// The banner still has five views after the second page, so loading more did not add
		// banner views again.
		assertEquals(5, activity.bannerViews.size());
	}

	@Test
	public void bannerShowsAndATapOpensTheAdvertsPage() {
		// A positive height shows layout has given the banner room.
		assertTrue(activity.bannerPager.getHeight() > 0);
		activity.bannerViews.get(1).performClick();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://portal.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260131", ad.getStringExtra("url"));
	}
}
