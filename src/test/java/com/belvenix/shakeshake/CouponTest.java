/*
 * Drives the coupon screens against the stub server: the home list with its category header and
 * paging, a category's list and its search, coupon detail with exchange and the map, the nearby
 * map, and the user's own coupon records. Each test starts the server, selects the same city flag
 * and seeds a logged-in user before it opens an activity. Server replies arrive off the main
 * thread, so each assertion waits for the screen's list or loading flag to settle first. Intents
 * that screens start are read back through Robolectric's shadows, and later tests feed them into
 * the next activity.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.response.CouponListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * Application context for every intent and session call; set again before each test.
	 */
	android.app.Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// The city flag goes in before the user is seeded, and both go in before any activity
		// starts, so the screens read them as they build their first request.
		UserSession.setCflag(app, "zhhz");
		TestServer.seededUser(app);
	}

	@Test
	public void homeShowsCategoriesAndPagesAndOpensCategoryCouponAndSearch() throws Exception {
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTasks are queued in this list rather than run, so the test decides when the
		// category load and the first page load each happen.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<CouponListActivity_V1> controller = Robolectric.buildActivity(CouponListActivity_V1.class, new Intent(app, CouponListActivity_V1.class)).setup();
		CouponListActivity_V1 activity = controller.get();
		// The first queued task is the category load; idling the main looper then delivers its
		// result to the screen.
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The first page is under way once the categories are in.
		assertTrue(activity.loading);
		// The default executor comes back here, so the later page, search and click tasks run on
		// their own; the task already queued is still run by hand.
		ShadowPausedAsyncTask.reset();
		tasks.remove(0).run();
		TestServer.waitFor(() -> activity.coupons.size() == 5 && !activity.loading);
		// The header's categories are laid out in two rows.
		assertEquals(2, activity.headerContainer.getChildCount());
		// Moving to position 4 brings the list's last row into view; the scroll-idle event then
		// reads the last visible position and asks for the next page.
		activity.listView.setSelection(4);
		TestServer.waitFor(() -> activity.listView.getLastVisiblePosition() == activity.listView.getCount() - 1);
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> activity.coupons.size() == 7 && !activity.loading);
		// Seven coupons is the whole set, so the loading footer is taken off.
		assertEquals(0, activity.listView.getFooterViewsCount());

		// The fifth category sits first in the second row of the header.
		((LinearLayout) activity.headerContainer.getChildAt(1)).findViewById(R.id.imageViewService1).performClick();
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponTypeListActivity.class.getName(), category.getComponent().getClassName());
		// The category's id and title both travel as string extras.
		assertEquals("5", category.getStringExtra("cid"));
		assertEquals("生活服务", category.getStringExtra("title"));

		activity.rightButton.performClick();
		Intent nearby = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyLocationActivity.class.getName(), nearby.getComponent().getClassName());
		// The nearby button opens the map with category "0".
		assertEquals("0", nearby.getStringExtra("cid"));
		activity.listView.performItemClick(activity.listView.getAdapter().getView(3, null, activity.listView), 3, 3);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("703", detail.getStringExtra("id"));
		// Position 0 is the header row, and a tap on it starts nothing.
		activity.listView.performItemClick(activity.headerView, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.searchInput.setText("  ");
		// A blank query is refused with a prompt before any request goes out.
		activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(activity.getString(R.string.entersearchcontent), ShadowToast.getTextOfLatestToast());
		activity.searchInput.setText("牡丹");
		activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search result comes back off the main thread, so the test waits until an activity
		// has been started.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent found = shadowOf(activity).getNextStartedActivity();
		// Type 1 and the serialized response are what the result screen is built from; here it
		// holds two coupons.
		assertEquals(1, found.getIntExtra("type", 0));
		assertEquals(2, ((CouponListResponse) found.getSerializableExtra("searchListResponse")).data.length);
		controller.destroy();
	}

	@Test
	public void withoutCategoriesARowTapOpensThatCoupon() throws Exception {
		// The stub server's data is loaded through the system class loader so the test edits the
		// same static object the server answers from, and reflection is used because its JSON
		// types come from that loader, not from the test's.
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		Object coupons = field.getType().getMethod("getJSONObject", String.class).invoke(field.get(null), "coupons");
		// The category list is swapped for an empty array before the screen opens.
		field.getType().getMethod("put", String.class, Object.class).invoke(coupons, "categories", ClassLoader.getSystemClassLoader().loadClass("org.json.JSONArray").newInstance());
		CouponListActivity_V1 activity = Robolectric.buildActivity(CouponListActivity_V1.class).setup().get();
		TestServer.waitFor(() -> activity.coupons.size() == 5 && !activity.loading);
		// With no categories there is no header, so list positions match coupon indexes one to
		// one, as the next tap checks with index 1.
		assertEquals(0, activity.listView.getHeaderViewsCount());
		activity.listView.performItemClick(activity.listView.getAdapter().getView(1, null, activity.listView), 1, 1);
		assertEquals(activity.coupons.get(1).id, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void categoryListSearchesWithinItsCategoryAndOpensCoupons() throws Exception {
		Intent intent = new Intent(app, CouponTypeListActivity.class).putExtra("cid", "1").putExtra("title", "美食");
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<CouponTypeListActivity> controller = Robolectric.buildActivity(CouponTypeListActivity.class, intent).setup();
		CouponTypeListActivity activity = controller.get();
		// Settling at the bottom while the first page loads asks for no other page.
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, tasks.size());
		ShadowPausedAsyncTask.reset();
		// The executor is restored first so that the search tasks later in this test run without
		// help.
		tasks.remove(0).run();
		TestServer.waitFor(() -> activity.coupons.size() == 3);
		assertEquals("美食", activity.titleView.getText().toString());
		// A null view is enough here; position 2 opens coupon 707.
		activity.listView.performItemClick(null, 2, 2);
		assertEquals("707", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		activity.searchEdit.setText("影城");
		// The search box is given focus, as it would have in use, before the icon is clicked.
		shadowOf(activity).setCurrentFocus(activity.searchEdit);
		activity.searchIcon.performClick();
		// A query with no matches only shows a toast and starts nothing.
		TestServer.waitFor(() -> "没有相关搜索！".equals(ShadowToast.getTextOfLatestToast()));
		activity.searchEdit.setText("烧饼");
		activity.searchIcon.performClick();
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent found = shadowOf(activity).getNextStartedActivity();
		controller.destroy();
		// The intent the search started is used to build a second copy of the screen, which then
		// shows the search results and not the category list.
		ActivityController<CouponTypeListActivity> results = Robolectric.buildActivity(CouponTypeListActivity.class, found).setup();
		assertEquals("老菏泽烧饼买一送一", results.get().coupons.get(0).name);
		results.destroy();
	}

	/**
	 * Opens the detail screen for a coupon id and returns once its scroll view is visible, which
	 * is when the loaded coupon has been filled in; the caller destroys the controller.
	 */
	ActivityController<CouponDetailActivity> detail(String id) throws Exception {
		ActivityController<CouponDetailActivity> controller = Robolectric.buildActivity(CouponDetailActivity.class,
				new Intent(app, CouponDetailActivity.class).putExtra("id", id)).setup();
		TestServer.waitFor(() -> controller.get().scrollView.getVisibility() == View.VISIBLE);
		return controller;
	}

	@Test
	public void exchangesACouponAndShowsItsCodeInMyCoupons() throws Exception {
		ActivityController<CouponDetailActivity> controller = detail("701");
		CouponDetailActivity activity = controller.get();
		// Coupon 701 starts with 5 in stock.
		assertEquals("(库存5)", activity.storeText.getText().toString());
		activity.exchangeButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Exchanging asks first, naming the 20 points it will cost.
		assertEquals("本次兑换将消费20积分！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After a confirmed exchange the top stock label drops from 5 to 4.
		TestServer.waitFor(() -> "(库存4)".equals(activity.storeTopText.getText().toString()));
		// The success toast carries the coupon code after a fixed prefix; removing the prefix
		// leaves the bare code to find again in the records.
		String code = String.valueOf(ShadowToast.getTextOfLatestToast()).replace("兑换成功，券码：", "");
		activity.posLayout.performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The place's coordinates are passed on as four-decimal strings, x then y.
		assertEquals("115.4800", map.getStringExtra("x"));
		assertEquals("35.2400", map.getStringExtra("y"));
		controller.destroy();

		ActivityController<MyCouponRecordActivity> records = Robolectric.buildActivity(MyCouponRecordActivity.class, new Intent(app, MyCouponRecordActivity.class)).setup();
		MyCouponRecordActivity mine = records.get();
		// The records screen lists two coupons, including the one just exchanged.
		TestServer.waitFor(() -> mine.records.size() == 2);
		View row = mine.listView.getAdapter().getView(0, null, mine.listView);
		row.findViewById(R.id.buttonMenu).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The menu on row 0 shows the code from the toast, so the newest exchange is the first
		// row.
		assertEquals(code, ((TextView) popup.getContentView().findViewById(R.id.textViewCode)).getText().toString());
		assertEquals(0, mine.listView.getFooterViewsCount());
		records.destroy();
	}

	@Test
	public void exchangeIsRefusedWhenSoldOutOrLoggedOutAndNoMapWithoutPlace() throws Exception {
		ActivityController<CouponDetailActivity> controller = detail("702");
		CouponDetailActivity activity = controller.get();
		// Coupon 702 is sold out; the top exchange button still asks for confirmation, and the
		// server's refusal comes back as a toast.
		activity.exchangeTopButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "优惠券已兑完".equals(ShadowToast.getTextOfLatestToast()));
		// Setting uid to -1 logs the user out, and the exchange button then opens login with no
		// dialog.
		UserSession.setUid(app, -1);
		activity.exchangeButton.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
		ActivityController<CouponDetailActivity> noPlace = detail("706");
		noPlace.get().posLayout.performClick();
		// Coupon 706 has no place, so tapping the location row opens no map.
		assertNull(shadowOf(noPlace.get()).getNextStartedActivity());
		noPlace.destroy();
	}

	@Test
	public void mapShowsThePlaceAndItsNameOnTap() {
		Intent intent = new Intent(app, MapActivity.class).putExtra("x", "115.4800").putExtra("y", "35.2400").putExtra("addr", "牡丹火锅八折券");
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity activity = controller.get();
		// The marker's latitude 35.24 comes from the "y" extra "35.2400", so y is latitude and x
		// longitude.
		assertEquals(35.24, activity.marker.getPosition().latitude, 1e-9);
		// Tapping the marker opens an info window holding the place name.
		new MapMarkerClickListener(activity).onMarkerClick(activity.marker);
		assertNotNull(activity.infoWindow);
		controller.destroy();
	}

	@Test
	public void nearbyCouponsFollowTheChosenRangeAndOpenTheCoupon() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.24);
		here.setLongitude(115.48);
		// A last known network location is set before the screen starts so that its first nearby
		// query has a position to use.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ActivityController<MyLocationActivity> controller = Robolectric.buildActivity(MyLocationActivity.class,
				new Intent(app, MyLocationActivity.class).putExtra("cid", "0")).setup();
		MyLocationActivity activity = controller.get();
		TestServer.waitFor(() -> activity.markers != null);
		// The default range returns three coupons.
		assertEquals(3, activity.markers.size());
		new MyLocationMarkerClickListener(activity).onMarkerClick(activity.markers.get(2));
		assertNotNull(activity.infoWindow);
		// An info window click for marker index 2 opens coupon 707 with gestures switched off.
		new MyLocationInfoWindowClickListener(new MyLocationMarkerClickListener(activity), 2).onInfoWindowClick();
		Intent coupon = shadowOf(activity).getNextStartedActivity();
		assertEquals("707", coupon.getStringExtra("id"));
		assertFalse(coupon.getBooleanExtra("EnableGesture", true));

		activity.selectedView.performClick();
		LinearLayout options = (LinearLayout) activity.popupWindow.getContentView();
		// Option 1 in the range popup is the three-kilometre range; picking it updates the label
		// and reloads, and the wider range returns four markers.
		options.getChildAt(1).performClick();
		assertEquals("3千米内", activity.selectedView.getText().toString());
		TestServer.waitFor(() -> activity.markers.size() == 4);
		controller.destroy();
	}
}
