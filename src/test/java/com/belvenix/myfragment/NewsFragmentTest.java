/*
 * Checks the TV tab as the frame opens it with the news the splash hands over. setUp reads the
 * cached first page of the news list into a TVResponse_V1, passes it as the frame's news extra,
 * opens the TV fragment and idles the looper, so news holds the shown fragment. Column fragments
 * come from news.tabFragments, and paging is driven by scrolling a list to its end and sending an
 * idle scroll state to its listener.
 */
package com.belvenix.myfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belvenix.TestServer;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshake.WebViewPlayActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;
import com.common.widget.viewpagerheader.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The TV tab: the splash's news in columns, the carousel, column pages and refreshing, first-run notes. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	android.app.Application app;
	ActivityController<FrameActivity> controller;
	FrameActivity frame;
	NewsFragment news;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
		// Version code 1 is what closing the first-run notes stores, so with it saved the notes
		// stay hidden until a test lowers it.
		UserSession.saveVersionCode(app, 1);
		TVResponse_V1 splashNews = new TVResponse_V1();
		WapiUtil.jsonToObject(splashNews, WapiUtil.loadCachedValue("http://img.tvnews.example/hz_newslist-34182-1.json", app, false));
		controller = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class).putExtra("news", splashNews)).setup();
		frame = controller.get();
		// Switches the frame to the TV tab; idle() applies the transaction before the fragment is
		// looked up.
		frame.startTVFragment();
		shadowOf(frame.getMainLooper()).idle();
		news = (NewsFragment) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	NewsListFragment tab(int i) {
		return (NewsListFragment) news.tabFragments[i];
	}

	@Test
	public void columnsPageUntilTheEndAndRowsOpenTheirPages() throws Exception {
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) news.getView().findViewById(R.id.tabs);
		assertEquals(3, strip.getTabCount());
		assertEquals("民生", strip.getTab(1).getText().toString());
		assertEquals(5, tab(0).newsList.size());
		// The one-element array gives the expected row count after the page: one scroll to the end
		// takes the first column from 5 rows to 7.
		for (int rows : new int[] { 7 }) {
			// Selecting the last row above the footers and waiting until the very last position is
			// visible puts the list at its end before the idle state is sent.
			tab(0).listView.setSelection(tab(0).listView.getCount() - 1 - tab(0).listView.getFooterViewsCount());
			TestServer.waitFor(() -> tab(0).listView.getLastVisiblePosition() == tab(0).listView.getCount() - 1);
			shadowOf(tab(0).listView).getOnScrollListener().onScrollStateChanged(tab(0).listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			TestServer.waitFor(() -> !tab(0).isLoading());
			assertEquals(rows, tab(0).newsList.size());
		}
		// Row 1 opens a web page with the column's title and page URL; row 3 is a thread row and
		// opens the programme list with its tid.
		tab(0).listView.performItemClick(null, 1, 1);
		Intent page = shadowOf(frame).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("头条", page.getStringExtra("title"));
		assertEquals("http://img.tvnews.example/files/34182-1.html", page.getStringExtra("url"));
		tab(0).listView.performItemClick(null, 3, 3);
		Intent thread = shadowOf(frame).getNextStartedActivity();
		assertEquals(DemandListActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("3418203", thread.getStringExtra("tid"));
		// A second scroll to the end finds no more pages: the end toast shows, the footer is
		// removed and the row count stays 7.
		tab(0).listView.setSelection(tab(0).listView.getCount() - 1 - tab(0).listView.getFooterViewsCount());
		TestServer.waitFor(() -> tab(0).listView.getLastVisiblePosition() == tab(0).listView.getCount() - 1);
		shadowOf(tab(0).listView).getOnScrollListener().onScrollStateChanged(tab(0).listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> !tab(0).isLoading());
		assertEquals("暂无更多了~", ShadowToast.getTextOfLatestToast());
		assertEquals(0, tab(0).listView.getFooterViewsCount());
		assertEquals(7, tab(0).newsList.size());
		// Refreshing drops back to the 5-row first page, and the next scroll to the end loads page
		// two again, so the end state does not outlast a refresh.
		news.refreshListener.onRefresh();
		TestServer.waitFor(() -> !tab(0).isLoading() && tab(0).newsList.size() == 5);
		tab(0).listView.setSelection(tab(0).listView.getCount() - 1);
		TestServer.waitFor(() -> tab(0).listView.getLastVisiblePosition() == tab(0).listView.getCount() - 1);
		shadowOf(tab(0).listView).getOnScrollListener().onScrollStateChanged(tab(0).listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> !tab(0).isLoading());
		assertEquals(7, tab(0).newsList.size());
	}

	@Test
	public void anotherColumnLoadsAndRefreshes() throws Exception {
		// The second column's fragment may not exist right after the tap, so tab(1) is polled for
		// null before its rows are read.
		strip().getTab(1).performClick();
		shadowOf(frame.getMainLooper()).idle();
		TestServer.waitFor(() -> tab(1) != null && tab(1).newsList.size() == 3);
		assertEquals(1, news.currentPage);
		// Calling the listener directly does not show the spinner, so it is set by hand; the wait
		// ends when the fragment clears it after reloading the same three rows.
		news.refreshLayout.setRefreshing(true);
		news.refreshListener.onRefresh();
		TestServer.waitFor(() -> !news.refreshLayout.isRefreshing());
		assertEquals(3, tab(1).newsList.size());
		assertEquals("社区义诊进万家", tab(1).newsList.get(0).title);
	}

	PagerSlidingTabStrip strip() {
		return (PagerSlidingTabStrip) news.getView().findViewById(R.id.tabs);
	}

	@Test
	public void carouselAndShortcutsOpenTheirPages() throws Exception {
		assertEquals("菏泽牡丹文化旅游节开幕", news.recommendTitle.getText().toString());
		assertEquals(2, news.indicatorGroup.getChildCount());
		// The carousel's second image is found by id 1; calling the click listener directly opens
		// the thread list with tid 102.
		ImageView second = (ImageView) news.getView().findViewById(R.id.viewpagegallery).findViewById(1);
		news.itemClickListener.onClick(second);
		Intent thread = shadowOf(frame).getNextStartedActivity();
		assertEquals(DemandListActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("102", thread.getStringExtra("tid"));
		// The second demand shortcut opens the web player with its title, and the title bar's
		// right button opens settings.
		news.getView().findViewById(R.id.rl_demand2).performClick();
		Intent play = shadowOf(frame).getNextStartedActivity();
		assertEquals(WebViewPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("百姓天天看", play.getStringExtra("title"));
		news.getView().findViewById(R.id.buttonright).performClick();
		shadowOf(frame.getMainLooper()).idle();
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SetupFragment);
	}

	@Test
	public void threadRowsAndTheCarouselOpenProgrammeListsThatExist() throws Exception {
		// A thread row and the carousel's second image each start a DemandListActivity; the
		// recorded intents are taken in the order started and each built activity's list must
		// reach two rows with no footer.
		tab(0).listView.performItemClick(null, 3, 3);
		news.itemClickListener.onClick(news.getView().findViewById(R.id.viewpagegallery).findViewById(1));
		for (int i = 0; i < 2; i++) {
			android.widget.ListView list = (android.widget.ListView) Robolectric.buildActivity(DemandListActivity.class,
					shadowOf(frame).getNextStartedActivity()).setup().get().findViewById(R.id.listViewDemandList);
			TestServer.waitFor(() -> list.getCount() == 2 && list.getFooterViewsCount() == 0);
		}
	}

	@Test
	public void openedWithoutTheSplashItsCacheFoldersStayOutOfTheCheckout() {
		// Without the splash, the folders keep what TestServer.start set under external storage,
		// and each must resolve outside the working directory.
		for (String dir : new String[] { com.belvenix.util.ToastUtil.cacheDir, com.belvenix.util.ToastUtil.adDir }) {
			assertFalse(dir, new java.io.File(dir).getAbsolutePath().startsWith(new java.io.File("").getAbsolutePath()));
		}
	}

	@Test
	public void laterRunsCheckForUpdatesAndTheFirstRunAfterAnUpgradeShowsWhatIsNew() throws Exception {
		// With version code 1 saved, opening the TV tab checks for updates and shows the update
		// dialog.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 V1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Lowering the saved code to 0 and reopening the tab shows the first-run notes; the loop
		// keeps the last shown dialog that has a close button.
		UserSession.saveVersionCode(app, 0);
		frame.backHomePage();
		frame.startTVFragment();
		shadowOf(frame.getMainLooper()).idle();
		android.app.Dialog notes = null;
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			notes = shown.findViewById(R.id.buttonClose) != null ? shown : notes;
		}
		// Closing dismisses the notes and stores version code 1 again.
		notes.findViewById(R.id.buttonClose).performClick();
		assertFalse(notes.isShowing());
		assertEquals(1, UserSession.getSavedVersionCode(app));
	}
}
