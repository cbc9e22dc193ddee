/*
 * Covers the message box menu and answering friend requests, against TestServer as the seeded
 * user. Every test assigns controller so that tearDown can destroy it. Request rows are built
 * straight from the adapter with getView, which provides a row's buttons and texts without the
 * list being on screen. Each button click sends a request, and the test waits for the toast that
 * answers it before checking that message's status.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** My message boxes and answering friend requests. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest {
	ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void theBoxesOpenSystemThenFriendMessages() {
		controller = Robolectric.buildActivity(MyMessageActivity.class).setup();
		MyMessageActivity activity = (MyMessageActivity) controller.get();
		// Position 0 opens system messages; position 1 opens friend messages.
		activity.listView.performItemClick(null, 0, 0);
		assertEquals(MySystemMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.listView.performItemClick(null, 1, 1);
		assertEquals(MyFriendsMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void friendRequestsAreAgreedToOrRefusedOnce() throws Exception {
		controller = Robolectric.buildActivity(MyFriendsMessageActivity.class).setup();
		final MyFriendsMessageActivity activity = (MyFriendsMessageActivity) controller.get();
		TestServer.waitFor(() -> activity.messages.size() == 3 && !activity.loading);
		// The third request was already agreed to, so its row hides the agree button and shows a
		// status text instead.
		View row = activity.adapter.getView(2, null, activity.listView);
		assertEquals(View.GONE, row.findViewById(R.id.buttonAgree).getVisibility());
		assertEquals("已同意", ((TextView) row.findViewById(R.id.textViewStatus)).getText().toString());
		row = activity.adapter.getView(0, null, activity.listView);
		assertEquals("lisi", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		row.findViewById(R.id.buttonAgree).performClick();
		TestServer.waitFor(() -> "已添加为好友".equals(ShadowToast.getTextOfLatestToast()));
		// Agreeing sets the status to "1"; rejecting sets it to "2".
		assertEquals("1", activity.messages.get(0).status);
		row = activity.adapter.getView(1, null, activity.listView);
		row.findViewById(R.id.buttonReject).performClick();
		TestServer.waitFor(() -> "已拒绝该请求".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", activity.messages.get(1).status);
		// The same row is clicked again after the reject. The server answers that the request has
		// already been handled, and the status stays "2".
		row.findViewById(R.id.buttonAgree).performClick();
		TestServer.waitFor(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", activity.messages.get(1).status);
	}
}
