/*
 * Checks the service and shop tabs, the settings screen and the channel panel of a frame built
 * straight from an explicit intent, without the splash. setUp starts the server, selects the zhhz
 * channel flag and clears the service and shop responses kept in WapiUtil's static fields, so each
 * tab fetches afresh rather than reusing an earlier test's data. Tests switch tabs through the
 * radio group, idle the main looper so the fragment transaction lands, then poll with
 * TestServer.waitFor until the server's data reaches the views.
 */
package com.belvenix.myfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;

import com.belvenix.TestServer;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.ShopDetailActivity_V1;
import com.belvenix.shakeshake.ViolationActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The frame's service and shop tabs and its settings, as the tabs and title bar open them. */
@RunWith(RobolectricTestRunner.class)
public class FrameTabsTest {
	android.app.Application app;
	ActivityController<FrameActivity> controller;
	FrameActivity frame;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// The channel flag selects the data the tabs load; the tests expect six services under
		// zhhz.
		UserSession.setCflag(app, "zhhz");
		// Cleared so the tabs load from the server instead of a response left from an earlier
		// test.
		WapiUtil.serviceResponse = null;
		WapiUtil.shopListResponseV1 = null;
		controller = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class)).setup();
		frame = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	<T> T shown() {
		// Unlike FrameActivityTest's helper, this does not idle the looper; callers idle first.
		return (T) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	@Test
	public void serviceTabListsServicesAndOpensThem() throws Exception {
		frame.tabs.check(R.id.rb_service);
		shadowOf(frame.getMainLooper()).idle();
		ServiceFragment services = shown();
		TestServer.waitFor(() -> services.serviceGrid.getAdapter().getCount() == 6);
		// Position 5 opens nothing, position 0 asks for login until a user is seeded and then
		// opens ViolationActivity.
		services.serviceGrid.performItemClick(null, 5, 5);
		assertNull(shadowOf(frame).getNextStartedActivity());
		services.serviceGrid.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		TestServer.seededUser(app);
		// The fourth service's URL carries the seeded uid 1001 as id and this name as n.
		UserSession.setUserName(app, "zhangsan");
		services.serviceGrid.performItemClick(null, 0, 0);
		assertEquals(ViolationActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		services.serviceGrid.performItemClick(null, 3, 3);
		Intent web = shadowOf(frame).getNextStartedActivity();
		assertEquals(ServiceWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://city.example/pay.php?type=water&id=1001&n=zhangsan&m=", web.getStringExtra("url"));
		assertEquals("水电缴费", web.getStringExtra("title"));
	}

	@Test
	public void serviceRefreshRebindsShownCells() throws Exception {
		// A channel flag with no services ends the first load with the empty-services toast;
		// switching back and calling the refresh listener directly must fill the grid.
		UserSession.setCflag(app, "other");
		frame.tabs.check(R.id.rb_service);
		shadowOf(frame.getMainLooper()).idle();
		ServiceFragment services = shown();
		TestServer.waitFor(() -> "暂无便民服务".equals(ShadowToast.getTextOfLatestToast()));
		UserSession.setCflag(app, "zhhz");
		services.refreshListener.onRefresh();
		// refreshing is polled as well, so the cell check runs only after the refresh has ended.
		TestServer.waitFor(() -> services.serviceGrid.getAdapter().getCount() == 6 && !services.refreshing);
		// Cell 0 is built fresh and then passed as convertView for position 1, so the assertion
		// proves a reused cell takes position 1's name instead of keeping position 0's.
		android.view.View cell = services.serviceGrid.getAdapter().getView(1, services.serviceGrid.getAdapter().getView(0, null, services.serviceGrid), services.serviceGrid);
		assertEquals("团购", ((android.widget.TextView) cell.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void shopTabPagesAndOpensAnItem() throws Exception {
		frame.tabs.check(R.id.rb_shop);
		shadowOf(frame.getMainLooper()).idle();
		ShopFragment shop = shown();
		// The first page holds four shops; position 4 lies past those four rows, so waiting for it
		// to be the last visible puts the list at its end.
		TestServer.waitFor(() -> shop.shops != null && shop.shops.size() == 4 && !shop.loading);
		shop.listView.setSelection(3);
		TestServer.waitFor(() -> shop.listView.getLastVisiblePosition() == 4);
		// An idle scroll state at the end loads the next page, which brings one more shop; with
		// nothing left, the footer is removed.
		shop.scrollListener.onScrollStateChanged(shop.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> shop.shops.size() == 5 && !shop.loading);
		assertEquals(0, shop.listView.getFooterViewsCount());
		shop.listView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(frame).getNextStartedActivity();
		assertEquals(ShopDetailActivity_V1.class.getName(), detail.getComponent().getClassName());
		// Item position 1 must pass the tid of shops.get(1) to the detail screen.
		assertEquals(shop.shops.get(1).tid, detail.getStringExtra("tid"));
		// Refreshing returns to the four-shop first page and puts the footer back, so paging can
		// start again.
		shop.refreshListener.onRefresh();
		TestServer.waitFor(() -> shop.shops.size() == 4 && !shop.loading);
		assertEquals(1, shop.listView.getFooterViewsCount());
	}

	@Test
	public void settingsCheckUpdateAndClearCacheTwice() throws Exception {
		frame.onClickRightBtn();
		shadowOf(frame.getMainLooper()).idle();
		SetupFragment setup = shown();
		setup.checkUpdateRow.performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 V1.1", shadowOf(dialog).getTitle().toString());
		// The positive button starts a view intent on the APK's download URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(frame.getMainLooper()).idle();
		assertEquals("http://img.tvnews.example/files/shakeshakehz.apk", shadowOf(frame).getNextStartedActivity().getDataString());
		// A second clear, after the folders were emptied, must still end with the same toast; the
		// toast shadow is reset each pass so the wait cannot match the previous pass's toast.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			setup.cleanRow.performClick();
			TestServer.waitFor(() -> "缓存已清空！".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void channelPanelPicksAChannelAndReloadsTheShownTab() throws Exception {
		frame.tabs.check(R.id.rb_service);
		shadowOf(frame.getMainLooper()).idle();
		ServiceFragment zhhzServices = shown();
		// The grid is loaded under zhhz first, so the later check can tell a channel switch's
		// reload from old data.
		TestServer.waitFor(() -> zhhzServices.serviceGrid.getAdapter().getCount() == 6);
		frame.tabs.check(R.id.rb_home);
		shadowOf(frame.getMainLooper()).idle();
		HomePageFragment home = shown();
		TestServer.waitFor(() -> "牡丹节直播预告".equals(home.recommendView.getText().toString()));
		// The home's left button opens the channel panel, after which isMiddle turns false; the
		// panel is the fragment in frame_layout.
		home.getView().findViewById(R.id.imageviewleft).performClick();
		TestServer.waitFor(() -> !frame.isMiddle());
		ChannelListFragment channels = (ChannelListFragment) frame.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
		// groupStates keeps one entry per group, 1 when expanded and 0 when collapsed, and follows
		// expandGroup and collapseGroup.
		TestServer.waitFor(() -> channels.groupStates.length == 2);
		channels.channelList.expandGroup(0);
		assertEquals(1, channels.groupStates[0]);
		channels.channelList.collapseGroup(0);
		assertEquals(0, channels.groupStates[0]);
		channels.channelList.expandGroup(0);
		shadowOf(frame.getMainLooper()).idle();
		// Position 1 closes the panel but keeps the same home fragment, while position 2 switches
		// the channel flag to dmtv and replaces the shown fragment.
		channels.channelList.performItemClick(null, 1, 1);
		TestServer.waitFor(() -> frame.isMiddle());
		assertSame(home, shown());
		frame.onClickLeftBtn();
		TestServer.waitFor(() -> !frame.isMiddle());
		channels.channelList.performItemClick(null, 2, 2);
		assertEquals("dmtv", UserSession.getCflag(app));
		TestServer.waitFor(() -> frame.isMiddle() && shown() != home);
		HomePageFragment dmtv = shown();
		// The assertion inside the wait fails at once if the old channel's banner text ever shows
		// in the new fragment, instead of running to the time limit.
		TestServer.waitFor(() -> {
			assertNotEquals("牡丹节直播预告", dmtv.recommendView.getText().toString());
			return "东明西瓜节".equals(dmtv.recommendView.getText().toString());
		});
		// Under dmtv the twelfth tile is hidden, and the service tab reloads with that channel's
		// three services.
		assertNotEquals(android.view.View.VISIBLE, dmtv.numberViews.get(11).getVisibility());
		frame.tabs.check(R.id.rb_service);
		shadowOf(frame.getMainLooper()).idle();
		ServiceFragment services = shown();
		TestServer.waitFor(() -> services.serviceGrid.getAdapter().getCount() == 3);
		assertEquals("东明团购", ((com.belvenix.response.ServiceData) services.serviceGrid.getAdapter().getItem(0)).name);
	}
}
