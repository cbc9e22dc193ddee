/*
 * Tests the list of videos in one on-demand column against the stub server: paging with a loading
 * footer, the stream picked to play for each row, reaching a column from the columns page, and an
 * unknown column id. Each test must call open so that tearDown has a controller to destroy.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DemandListActivityTest {
	/**
	 * Set by open and destroyed in tearDown; a test that never calls open would fail there.
	 */
	ActivityController<DemandListActivity> controller;
	DemandListActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(RuntimeEnvironment.getApplication(), "zhhz");
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * Builds the list for a column id under a fixed title and keeps the controller and activity
	 * for the test and for tearDown.
	 */
	void open(String tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandListActivity.class);
		intent.putExtra("title", "菏泽新闻联播");
		intent.putExtra("tid", tid);
		controller = Robolectric.buildActivity(DemandListActivity.class, intent).setup();
		activity = controller.get();
	}

	/**
	 * Taps a row and waits for the player to be started, then returns its url; the one-slot array
	 * lets the lambda keep the intent it took, since getNextStartedActivity removes it.
	 */
	String played(int row) throws Exception {
		activity.listView.performItemClick(null, row, row);
		final Intent[] next = new Intent[1];
		TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(VideoViewPlayingActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0].getStringExtra("url");
	}

	@Test
	public void showsAColumnPageByPageAndPlaysTheBestStream() throws Exception {
		open("301");
		TestServer.waitFor(() -> activity.demandList.size() == 5 && !activity.loading);
		assertEquals("菏泽新闻联播", ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString());
		// The right-hand title button is hidden on this screen.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonright).getVisibility());
		// After the first page of 5 the footer stays on while more may follow.
		assertEquals(1, activity.listView.getFooterViewsCount());
		activity.listView.setSelection(activity.listView.getCount() - 1);
		// Idling 100 ms lets the new selection lay out, so the list's last row counts as visible
		// when the scroll event runs.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> activity.demandList.size() == 7 && !activity.loading);
		// The second page brings the total to 7 and the footer goes away.
		assertEquals(0, activity.listView.getFooterViewsCount());
		assertEquals("牡丹之声 第2期", activity.demandList.get(1).subject);
		// high stream when the playlist has one, else the low one, else the playlist itself
		assertEquals("http://stream.example/vod/5001/high.m3u8", played(0));
		assertEquals("http://stream.example/vod/5002/mobile.m3u8", played(1));
		assertEquals("http://stream.example/vod/5003/index.m3u8", played(2));
	}

	@Test
	public void theColumnsPageOpensAColumnsList() throws Exception {
		ActivityController<MoreDemandActivity> more = Robolectric.buildActivity(MoreDemandActivity.class).setup();
		MoreDemandActivity columns = more.get();
		// The columns page adds five column views once the server replies.
		TestServer.waitFor(() -> columns.demandLayout.getChildCount() == 5);
		columns.demandLayout.getChildAt(4).performClick();
		Intent list = shadowOf(columns).getNextStartedActivity();
		assertEquals(DemandListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("周末剧场", list.getStringExtra("title"));
		// The fifth column passes its title and its tid "303" to the list, and the list is then
		// opened with that tid.
		assertEquals("303", list.getStringExtra("tid"));
		more.destroy();
		open(list.getStringExtra("tid"));
		TestServer.waitFor(() -> activity.demandList.size() == 1 && !activity.loading);
		assertEquals("周末剧场 第1期", activity.demandList.get(0).subject);
	}

	@Test
	public void anUnknownColumnIsToldAndKeepsItsFooter() throws Exception {
		// Column 999 is unknown to the server: a toast says so, no rows load and the footer stays.
		open("999");
		TestServer.waitFor(() -> "栏目不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, activity.demandList.size());
		assertEquals(1, activity.listView.getFooterViewsCount());
	}
}
