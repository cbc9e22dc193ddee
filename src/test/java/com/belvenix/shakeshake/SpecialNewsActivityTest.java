package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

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

import java.time.Duration;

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
		assertEquals(7, activity.newsList.getCount());
		activity.newsList.performItemClick(null, 1, 1);
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(SZTVViewThreadActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("260400", thread.getStringExtra("tid"));
		activity.newsList.setSelection(6);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		activity.scrollListener.onScrollStateChanged(activity.newsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> activity.items.size() == 6 && !activity.loading);
		assertEquals(0, activity.newsList.getFooterViewsCount());
		assertEquals(1, activity.newsList.getHeaderViewsCount());
		assertEquals(5, activity.bannerViews.size());
	}

	@Test
	public void bannerTapOpensTheAdvertsPage() {
		activity.bannerViews.get(1).performClick();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://portal.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260131", ad.getStringExtra("url"));
	}
}
