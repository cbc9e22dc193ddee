/*
 * Tests SystemMSGActivity, a paged notice list whose contents depend on the cflag stored before
 * the screen opens. With "zhhz" the notices load in two pages and a row opens its thread page,
 * whose server answer is checked directly. With another cflag the server refuses, and a later
 * scroll asks for nothing. setUp starts the TestServer and tearDown destroys the activity built by
 * open().
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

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
public class SystemMSGActivityTest {
	ActivityController<SystemMSGActivity> controller;
	SystemMSGActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * The cflag is stored before the activity is built because the first load runs during setup().
	 */
	void open(String cflag) {
		UserSession.setCflag(RuntimeEnvironment.getApplication(), cflag);
		controller = Robolectric.buildActivity(SystemMSGActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Selects the last position and idles 100 ms so layout updates. It then calls the scroll
	 * listener that the list itself holds, found through its shadow, with the idle state.
	 */
	void scrollToEnd() {
		activity.listView.setSelection(activity.listView.getCount() - 1);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(activity.listView).getOnScrollListener().onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void readsTheNoticesPageByPageAndOpensOne() throws Exception {
		open("zhhz");
		TestServer.waitFor(() -> activity.items.size() == 5 && !activity.loading);
		assertEquals(activity.getString(R.string.title_activity_sysmsg), ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString());
		scrollToEnd();
		TestServer.waitFor(() -> activity.items.size() == 6 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		// Row 2 carries tid 270102 and type "gonggao".
		activity.listView.performItemClick(null, 2, 2);
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(SZTVViewThreadActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("270102", thread.getStringExtra("tid"));
		assertEquals("gonggao", thread.getStringExtra("type"));
		// The thread screen's web view loads a page URL; fetching it shows the notice. Changing
		// the tid to 1 or the action name to sztvviewpost gives an empty body.
		String page = shadowOf(Robolectric.buildActivity(SZTVViewThreadActivity.class, thread).setup().get().webView).getLastLoadedUrl();
		assertTrue(WapiUtil.httpGet(page).contains("<h3>春节节目单公布</h3>"));
		assertEquals("", WapiUtil.httpGet(page.replace("270102", "1")));
		assertEquals("", WapiUtil.httpGet(page.replace("sztvviewthread", "sztvviewpost")));
	}

	@Test
	public void aRefusedListIsToldAndAScrollThenAsksNothing() throws Exception {
		open("other");
		TestServer.waitFor(() -> "暂无公告".equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd();
		assertFalse(activity.loading);
		// page stays at 1 because no further page was requested after the refusal.
		assertEquals(1, activity.page);
	}
}
