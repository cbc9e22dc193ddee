/*
 * Opens the vote list and the event sign-up screens against the test server. Each test stores its
 * controller in one shared field, and tearDown destroys whichever controller is stored last. The
 * vote test waits for three votes. It checks that both the row and the button inside a row start a
 * web page with that vote's URL. The sign-up tests compare a seeded user, whose sign-up raises the
 * count from 2 to 3 and disables the button, with a guest, who gets the login toast and no count
 * change.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

/** The vote list and the events one signs up for, as the home page opens them. */
@RunWith(RobolectricTestRunner.class)
public class VoteAndJoinTest {
	/**
	 * The wildcard lets each test store a different activity type here for tearDown.
	 */
	ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(RuntimeEnvironment.getApplication(), "zhhz");
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void aVoteOpensFromItsRowOrItsButton() throws Exception {
		controller = Robolectric.buildActivity(VoteActivity.class).setup();
		final VoteActivity activity = (VoteActivity) controller.get();
		TestServer.waitFor(() -> activity.votes.size() == 3 && !activity.isLoading);
		// No footer once loading has finished with all three votes.
		assertEquals(0, activity.listView.getFooterViewsCount());
		activity.listView.performItemClick(null, 0, 0);
		assertEquals("http://portal.example/files/vote1.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		View row = activity.listView.getAdapter().getView(2, null, activity.listView);
		((android.view.ViewGroup) row).getChildAt(2).performClick();
		Intent vote = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals("http://portal.example/files/vote3.html", vote.getStringExtra("url"));
	}

	@Test
	public void anEventIsSignedUpForOnce() throws Exception {
		// The seeded user is what lets the sign-up succeed, unlike the guest test below.
		TestServer.seededUser(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(JoinActivity.class).setup();
		final JoinActivity list = (JoinActivity) controller.get();
		TestServer.waitFor(() -> list.joinList.size() == 3 && !list.loading);
		list.listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("801", intent.getStringExtra("id"));
		assertEquals("http://img.tvnews.example/files/news1.png", intent.getStringExtra("imgurl"));
		// The list is destroyed here because the field is reassigned next and tearDown only
		// destroys the last controller.
		controller.destroy();

		controller = Robolectric.buildActivity(JoinDetailActivity.class, intent).setup();
		final JoinDetailActivity detail = (JoinDetailActivity) controller.get();
		// The join button becomes enabled only once the detail has loaded.
		TestServer.waitFor(() -> detail.joinButton.isEnabled());
		assertEquals("牡丹节志愿者招募", detail.nameText.getText().toString());
		assertEquals("已有2人报名", detail.numText.getText().toString());
		detail.joinButton.performClick();
		TestServer.waitFor(() -> "已有3人报名".equals(detail.numText.getText().toString()));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// After a successful sign-up the button is disabled and its text switches to the joined
		// string.
		assertFalse(detail.joinButton.isEnabled());
		assertEquals(detail.getString(R.string.joined), detail.joinButton.getText().toString());
	}

	@Test
	public void aGuestIsAskedToLogInBeforeSigningUp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinDetailActivity.class);
		// Event 802 is opened without a seeded user, so the click must be refused with the login
		// toast.
		intent.putExtra("id", "802");
		controller = Robolectric.buildActivity(JoinDetailActivity.class, intent).setup();
		final JoinDetailActivity detail = (JoinDetailActivity) controller.get();
		TestServer.waitFor(() -> detail.joinButton.isEnabled());
		detail.joinButton.performClick();
		TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已有0人报名", detail.numText.getText().toString());
	}
}
