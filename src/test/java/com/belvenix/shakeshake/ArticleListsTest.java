/*
 * Robolectric tests for the travel, trendsetter and JuShuoHaoKan article lists, served by the
 * local TestServer under the "zhhz" edition. Each test builds one screen into the shared
 * controller and waits until its items are loaded and loading is false. Scrolling to the end loads
 * a further page. A tap on an item starts WebViewActivity, and the tests check the intent's
 * extras. tearDown destroys that controller.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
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

/** The travel, trendsetter and JuShuoHaoKan lists the home page opens. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {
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

	/**
	 * The screens load their next page on an idle scroll near the end. This selects the
	 * second-to-last row and idles 100 ms so the list lays out, then hands SCROLL_STATE_IDLE to
	 * the list's own listener.
	 */
	static void scrollToEnd(Activity activity, ListView list) {
		list.setSelection(list.getCount() - 2);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString();
	}

	@Test
	public void tourPagesOnAndOpensAnArticle() throws Exception {
		controller = Robolectric.buildActivity(TourActivity.class).setup();
		final TourActivity activity = (TourActivity) controller.get();
		// The first page holds five items. After the scroll there are six and no footer, so there
		// are no more pages.
		TestServer.waitFor(() -> activity.items.size() == 5 && !activity.loading);
		assertEquals("旅游", title(activity));
		scrollToEnd(activity, activity.listView);
		TestServer.waitFor(() -> activity.items.size() == 6 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		// Position 5 is the sixth item, the one from the second page.
		activity.listView.performItemClick(null, 5, 5);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/files/tour6.html", page.getStringExtra("url"));
		// Fetches the page from the test server, to show the address handed to the web view is one
		// the server serves.
		assertTrue(com.belvenix.util.WapiUtil.httpGet(page.getStringExtra("url")).contains("东明黄河湿地"));
		assertEquals("旅游", page.getStringExtra("title"));
	}

	@Test
	public void trendsetterOpensAShareablePage() throws Exception {
		controller = Robolectric.buildActivity(TrendsetterActivity.class).setup();
		final TrendsetterActivity activity = (TrendsetterActivity) controller.get();
		// Four items and no footer: the trendsetter list fits on one page.
		TestServer.waitFor(() -> activity.items.size() == 4 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		activity.listView.performItemClick(null, 1, 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/files/trend2.html", page.getStringExtra("url"));
		assertEquals("本地咖啡馆推荐", page.getStringExtra("news_title"));
		assertEquals("http://img.tvnews.example/files/news2.png", page.getStringExtra("image"));
		// These extras go only with a shareable page.
		assertTrue(page.getBooleanExtra("isshare", false));
	}

	@Test
	public void juShuoHaoKanPagesOnAndOpensAnIntroduction() throws Exception {
		controller = Robolectric.buildActivity(JuShuoHaoKanActivity.class).setup();
		final JuShuoHaoKanActivity activity = (JuShuoHaoKanActivity) controller.get();
		// Five items on the first page, then two more after the scroll, so position 6 is the last.
		TestServer.waitFor(() -> activity.itemList.size() == 5 && !activity.loading);
		scrollToEnd(activity, activity.listView);
		TestServer.waitFor(() -> activity.itemList.size() == 7 && !activity.loading);
		activity.listView.performItemClick(null, 6, 6);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://portal.example/files/jushuo7.html", page.getStringExtra("url"));
		assertEquals("鞠说好看简介", page.getStringExtra("title"));
	}

	@Test
	public void anEditionWithoutArticlesIsTold() throws Exception {
		// The server has no articles for this edition, so the screen shows the empty toast. A
		// later scroll to the end starts no load.
		UserSession.setCflag(RuntimeEnvironment.getApplication(), "other");
		controller = Robolectric.buildActivity(TourActivity.class).setup();
		final TourActivity activity = (TourActivity) controller.get();
		TestServer.waitFor(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd(activity, activity.listView);
		assertFalse(activity.loading);
	}
}
