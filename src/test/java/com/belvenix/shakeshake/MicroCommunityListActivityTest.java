/*
 * Checks the thread list of one board, MicroCommunityListActivity, against TestServer. setUp opens
 * board 11 under its title and waits for the first page. loading is the flag that each wait
 * watches. The tall screen keeps the whole list visible, so an idle scroll reaches its end. The
 * tests cover paging, opening a thread, refreshing, and posting both as a guest and as a logged-in
 * user.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AbsListView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on screen, so the list stands at its end
public class MicroCommunityListActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	MicroCommunityListActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Intent intent = new Intent(app, MicroCommunityListActivity.class).putExtra("title", "新闻联播").putExtra("id", "11");
		activity = Robolectric.buildActivity(MicroCommunityListActivity.class, intent).setup().get();
		TestServer.waitFor(() -> !activity.loading);
	}

	@Test
	public void pagesThreadsOpensOneAndRefreshes() throws Exception {
		assertEquals(10, activity.items.size());
		assertEquals(1, activity.listView.getFooterViewsCount());
		// A fresh MicroCommunityListScrollListener bound to the activity is given an idle state,
		// which loads the next page.
		new MicroCommunityListScrollListener(activity).onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> !activity.loading);
		// The board holds eleven threads: ten on the first page and one on the second. The short
		// second page drops the footer. Titles count from 0, so the eleventh ends in 10.
		assertEquals(11, activity.items.size());
		assertEquals(0, activity.listView.getFooterViewsCount());
		assertEquals("新闻联播讨论10", activity.items.get(10).title);

		// performItemClick with a null view still reaches the item listener, and position 0 is
		// thread 101.
		activity.listView.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MicroCommunityDetailActivity_V1.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("tid"));

		// Refreshing fetches the first page again. The count returns to ten and the footer comes
		// back.
		activity.onRefresh();
		TestServer.waitFor(() -> !activity.loading);
		assertEquals(10, activity.items.size());
		assertEquals(1, activity.listView.getFooterViewsCount());
	}

	@Test
	public void postingNeedsALoginAndAPostReloadsTheList() throws Exception {
		// seededUser has not been called yet, so posting is refused with a toast and LoginActivity
		// opens.
		activity.rightButton.performClick();
		assertEquals("请先登录才能发帖！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		TestServer.seededUser(app);
		activity.rightButton.performClick();
		Intent post = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("11", post.getStringExtra("id"));
		assertEquals(0, post.getIntExtra("type", -1));
		// Clearing the items lets the wait below detect the reload caused by the post result.
		activity.items.clear();
		// An OK result carrying status ok is what makes the list reload.
		shadowOf(activity).receiveResult(post, Activity.RESULT_OK, new Intent().putExtra("status", "ok"));
		TestServer.waitFor(() -> activity.items.size() == 10);
	}
}
