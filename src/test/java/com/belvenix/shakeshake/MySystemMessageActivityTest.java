/*
 * Drives MySystemMessageActivity under Robolectric against the TestServer. A seeded user reads the
 * message list in two loads, the second started by stopping a scroll near the end. A user without
 * a session gets only a toast. setUp starts the server before each test and tearDown destroys the
 * activity, so every test assigns controller before it ends.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MySystemMessageActivityTest {
	ActivityController<MySystemMessageActivity> controller;
	MySystemMessageActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void readsMySystemMessagesPageByPage() throws Exception {
		// The session is seeded before setup() because the first load runs while the activity
		// starts; the guest test below leaves this call out.
		TestServer.seededUser(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MySystemMessageActivity.class).setup();
		activity = controller.get();
		// Waiting for both five messages and a cleared loading flag makes the scroll below start a
		// new load rather than arrive while the first is still running.
		TestServer.waitFor(() -> activity.messages.size() == 5 && !activity.loading);
		// Selecting the second-to-last row brings the end of the list on screen. The 100 ms idle
		// lets layout settle so the listener sees the new visible range. The idle scroll state is
		// then sent straight to the activity's listener rather than through a touch gesture.
		activity.listView.setSelection(activity.listView.getCount() - 2);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds two messages, 5 + 2 = 7, and the footer is gone because no further
		// page is offered.
		TestServer.waitFor(() -> activity.messages.size() == 7 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		// Row 1 is built through the adapter with no recycled view, so its texts and the hidden
		// accept area come straight from the loaded data.
		View row = activity.listView.getAdapter().getView(1, null, activity.listView);
		assertEquals("您的积分已到账", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
		assertEquals("2015-04-21 09:00", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.rl_accept).getVisibility());
	}

	@Test
	public void aGuestIsAskedToLogIn() throws Exception {
		// Without seededUser the activity starts with no logged-in user, so the toast is the only
		// outcome and the list stays empty.
		controller = Robolectric.buildActivity(MySystemMessageActivity.class).setup();
		activity = controller.get();
		TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, activity.messages.size());
	}
}
