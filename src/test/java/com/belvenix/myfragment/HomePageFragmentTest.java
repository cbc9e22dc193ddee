/*
 * Checks the home tab of a frame built from an explicit intent under the zhhz channel. setUp
 * points the advert folder into the app's cache directory, builds the frame and waits until the
 * home fragment holds its three banner views, so every test starts with the server's home data
 * applied. Tests then read the fragment's fields directly and follow taps through the intents the
 * frame records, popping each with getNextStartedActivity.
 */
package com.belvenix.myfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.SpecialNewsActivity;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The home tab: server data, banner rotation, notices, tiles and the front advert's prefetch. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
	android.app.Application app;
	ActivityController<FrameActivity> controller;
	FrameActivity frame;
	HomePageFragment home;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
		// Overrides the folder TestServer.start set, so the prefetched advert lands in the app's
		// own cache directory.
		ToastUtil.adDir = app.getCacheDir() + "/ad";
		controller = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class)).setup();
		frame = controller.get();
		home = (HomePageFragment) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// Three banner views mark the home data as loaded; the tests rely on bannerViews and
		// homeInfo being filled.
		TestServer.waitFor(() -> home.bannerViews.size() == 3);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void showsServerDataAndPrefetchesTheAdvert() throws Exception {
		assertEquals("牡丹节直播预告", home.recommendView.getText().toString());
		assertEquals("摇一摇抽奖活动开始", ((TextView) home.noticeSwitcher.getCurrentView()).getText().toString());
		assertEquals(3, home.indicatorGroup.getChildCount());
		java.util.Set<String> pictures = new java.util.HashSet<String>();
		// Each of the twenty tiles must be visible and carry its own image, which the set proves
		// by reaching size 20.
		for (int i = 0; i < 20; i++) {
			assertEquals("tile " + (i + 1), View.VISIBLE, home.numberViews.get(i).getVisibility());
			pictures.add(home.homeInfo.theme[i].img);
		}
		assertEquals(20, pictures.size());
		TestServer.waitFor(() -> UserSession.loadLong(app, "lastRequest2") == 1430000000L);
		// File.length() is 0 for a missing file, so this waits until the advert file named after
		// the channel exists and holds data.
		TestServer.waitFor(() -> new File(ToastUtil.adDir + "/zhhz").length() > 0);
	}

	@Test
	public void bannerRotatesBackAndForthAndNoticesFollow() throws Exception {
		// The banner rotates on the looper clock that waitFor advances: it reaches item 2, then
		// turns back to item 1, and the recommend text and checked indicator follow the current
		// item.
		TestServer.waitFor(() -> home.bannerPager.getCurrentItem() == 2);
		assertEquals("观众见面会", home.recommendView.getText().toString());
		assertEquals(2, home.indicatorGroup.getCheckedRadioButtonId());
		TestServer.waitFor(() -> home.bannerPager.getCurrentItem() == 1);
		assertEquals("春节晚会精彩回放", home.recommendView.getText().toString());
		home.noticeLayout.performClick();
		Intent notice = shadowOf(frame).getNextStartedActivity();
		// The notice index at tap time picks the target: notice 0 opens a web page titled through
		// news_title, any other a thread list titled through title.
		int shown = home.noticeIndex;
		assertEquals(shown == 0 ? WebViewActivity.class.getName() : DemandListActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(home.homeInfo.gonggao[shown].title, notice.getStringExtra(shown == 0 ? "news_title" : "title"));
	}

	@Test
	public void bannerAndNoticeTapsOpenTheirPages() throws Exception {
		TestServer.seededUser(app);
		home.bannerViews.get(0).performClick();
		Intent web = shadowOf(frame).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://img.tvnews.example/files/news1.html?from=home&q="));
		home.bannerViews.get(1).performClick();
		assertEquals(VideoViewPlayingActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		// The third banner starts nothing.
		home.bannerViews.get(2).performClick();
		assertNull(shadowOf(frame).getNextStartedActivity());
		// Setting noticeIndex by hand picks the second notice, whose thread has tid 270101.
		home.noticeIndex = 1;
		home.noticeLayout.performClick();
		Intent thread = shadowOf(frame).getNextStartedActivity();
		assertEquals(DemandListActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("270101", thread.getStringExtra("tid"));
		// Another run of HomeLoadTask must leave the notice's target unchanged.
		home.new HomeLoadTask().execute(false);
		home.noticeLayout.performClick();
		assertEquals("270101", shadowOf(frame).getNextStartedActivity().getStringExtra("tid"));
		// Hiding the notice row and calling loadHomeData must show it again once the data arrives.
		home.noticeLayout.setVisibility(View.GONE);
		home.loadHomeData();
		TestServer.waitFor(() -> home.noticeLayout.getVisibility() == View.VISIBLE);
		home.getView().findViewById(R.id.buttonright).performClick();
		shadowOf(frame.getMainLooper()).idle();
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SetupFragment);
	}

	@Test
	public void tilesOpenTheirScreensAndTabs() throws Exception {
		// Logged out, tile 0 asks for login; tile 5 opens special news and tile 3 switches the
		// frame to the service tab.
		home.numberViews.get(0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		home.numberViews.get(5).performClick();
		assertEquals(SpecialNewsActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		home.numberViews.get(3).performClick();
		shadowOf(frame.getMainLooper()).idle();
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ServiceFragment);
	}
}
