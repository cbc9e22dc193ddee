/*
 * Covers the points shop: the paged ShopActivity_V1 list, ShopDetailActivity_V1 with its refusal
 * cases, and the exchange flow through ShopExchangeActivity and AddressActivity. It also covers
 * the exchange record list, the older ShopDetailActivity with quantity and sharing, and the
 * picture viewer. Every test starts from the state setUp builds: TestServer running, cflag "zhhz"
 * and a seeded user named "zhangsan". points() reads that user's score back from the server data.
 * server() and removeAddress() both reach the server's static data field by reflection; the first
 * reads a copy and the second changes the data in place.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import org.json.JSONObject;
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

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	android.app.Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
		TestServer.seededUser(app);
		UserSession.setUserName(app, "zhangsan");
	}

	/**
	 * Parses the toString of the static data into a new JSONObject, so the result is a snapshot.
	 * Edits to it never reach the server, which is why removeAddress works on the live object
	 * instead.
	 */
	static JSONObject server() throws Exception {
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		return new JSONObject(field.get(null).toString());
	}

	static int points() throws Exception {
		// Scores are keyed by uid, and "1001" is the uid the seeded user runs as; the refusal test
		// restores it with setUid(app, 1001).
		return server().getJSONObject("scores").getInt("1001");
	}

	@Test
	public void listsTwoPagesRefreshesAndOpensAnItem() throws Exception {
		ActivityController<ShopActivity_V1> controller = Robolectric.buildActivity(ShopActivity_V1.class, new Intent(app, ShopActivity_V1.class)).setup();
		ShopActivity_V1 activity = controller.get();
		// The first page holds four items, and the footer shows that more can be loaded.
		TestServer.waitFor(() -> activity.shops.size() == 4 && !activity.loading);
		assertEquals(1, activity.listView.getFooterViewsCount());
		// With four items, position 4 is the footer. Waiting until it is the last visible position
		// makes sure layout has put the end on screen before the idle scroll state is sent.
		activity.listView.setSelection(3);
		TestServer.waitFor(() -> activity.listView.getLastVisiblePosition() == 4);
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The fifth item arrives and the footer is removed, so the second page was the last.
		TestServer.waitFor(() -> activity.shops.size() == 5 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		// The last page was read: a further stop at the end asks for nothing.
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// loading is still false straight after the call, showing no request was started.
		assertFalse(activity.loading);
		// Row 1 is a sold-out item, so its end marker is visible.
		View sold = activity.listView.getAdapter().getView(1, null, activity.listView);
		assertEquals("电影票两张", ((TextView) sold.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(View.VISIBLE, sold.findViewById(R.id.imageViewEnd).getVisibility());
		// Refreshing reloads only the first page, so the count drops from 5 back to 4.
		activity.refreshListener.onRefresh();
		TestServer.waitFor(() -> activity.shops.size() == 4 && !activity.loading);
		// After the refresh, position 2 is the item with tid 503; the tid travels as a string
		// extra.
		activity.listView.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity_V1.class.getName(), detail.getComponent().getClassName());
		assertEquals("503", detail.getStringExtra("tid"));
		controller.destroy();
	}

	/**
	 * Builds the detail screen for a tid and waits until scrollView turns visible, which happens
	 * once the item has loaded. The controller is handed back through a one-element array because
	 * the method already returns the activity. Callers destroy holder[0] before reusing it, and
	 * their generic array creation is why they suppress unchecked warnings.
	 */
	ShopDetailActivity_V1 detail(String tid, ActivityController<ShopDetailActivity_V1>[] holder) throws Exception {
		Intent intent = new Intent(app, ShopDetailActivity_V1.class).putExtra("tid", tid);
		holder[0] = Robolectric.buildActivity(ShopDetailActivity_V1.class, intent).setup();
		ShopDetailActivity_V1 activity = holder[0].get();
		TestServer.waitFor(() -> activity.scrollView.getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void exchangesAnItemForPointsAndListsTheRecord() throws Exception {
		ActivityController<ShopDetailActivity_V1>[] holder = new ActivityController[1];
		ShopDetailActivity_V1 activity = detail("501", holder);
		// Item 501 can be exchanged now, so the button offers the exchange and the start-time row
		// stays hidden.
		assertEquals("牡丹花茶礼盒", activity.nameText.getText().toString());
		assertEquals("立即兑换", activity.exchangeButton.getText().toString());
		assertEquals(View.GONE, activity.startTimeLayout.getVisibility());
		// The more-info row opens WebViewActivity with the item's detail page as "url".
		activity.moreInfoLayout.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://img.tvnews.example/files/news1.html", page.getStringExtra("url"));
		// The exchange click checks with the server before starting the next screen.
		// peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
		// then takes it.
		activity.exchangeButton.performClick();
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopExchangeActivity.class.getName(), next.getComponent().getClassName());
		holder[0].destroy();

		// The exchange screen is built from that intent and shows the user's 300 points and saved
		// address.
		ActivityController<ShopExchangeActivity> exchange = Robolectric.buildActivity(ShopExchangeActivity.class, next).setup();
		ShopExchangeActivity screen = exchange.get();
		assertEquals("300", screen.myScoreView.getText().toString());
		assertEquals("山东省菏泽市牡丹区中华路1号", screen.addrView.getText().toString());
		// The confirm dialog names the 100-point price. After the positive button the screen
		// finishes and the score drops from 300 to 200.
		screen.exchangeButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("本次兑换将消费100积分！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> screen.isFinishing());
		assertEquals("恭喜兑奖成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(200, points());
		exchange.destroy();

		// Overriding the executor queues each AsyncTask in tasks instead of running it, so the
		// first-page load stays in flight while the scroll state is sent.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<ExchangeRecordActivity> records = Robolectric.buildActivity(ExchangeRecordActivity.class, new Intent(app, ExchangeRecordActivity.class)).setup();
		ExchangeRecordActivity list = records.get();
		// Settling at the bottom while the first page loads asks for no other page.
		list.scrollListener.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Only the first load is queued: the idle scroll during loading added no task.
		assertEquals(1, tasks.size());
		// Resetting restores the normal executor before the held load runs, so anything it starts
		// runs normally.
		ShadowPausedAsyncTask.reset();
		tasks.remove(0).run();
		// Three records are listed, newest first, with the exchange just made at index 0, and no
		// footer follows them.
		TestServer.waitFor(() -> list.records.size() == 3);
		assertEquals("牡丹花茶礼盒", list.records.get(0).name);
		assertEquals("待发货", list.records.get(0).poststatus);
		assertEquals(0, list.listView.getFooterViewsCount());
		records.destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void exchangeIsRefusedBySoldOutStartLoginPointsAndAddress() throws Exception {
		ActivityController<ShopDetailActivity_V1>[] holder = new ActivityController[1];
		// Item 502 is sold out and shows its pickup address; item 505 has not started, so the top
		// button says so and the start-time row is shown.
		ShopDetailActivity_V1 sold = detail("502", holder);
		assertEquals("已兑完", sold.exchangeButton.getText().toString());
		assertEquals("电视台一楼大厅", sold.addressText.getText().toString());
		holder[0].destroy();
		ShopDetailActivity_V1 early = detail("505", holder);
		assertEquals("尚未开始", early.topExchangeButton.getText().toString());
		assertEquals(View.VISIBLE, early.startTimeLayout.getVisibility());
		holder[0].destroy();

		// Item 503 costs more than the 300 seeded points. The server check answers with the toast,
		// and no screen is started.
		ShopDetailActivity_V1 dear = detail("503", holder);
		dear.exchangeButton.performClick();
		TestServer.waitFor(() -> "积分不够！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(dear).getNextStartedActivity());
		// setUid(-1) leaves no logged-in user, so the top button sends the user to LoginActivity
		// at once without a server call.
		UserSession.setUid(app, -1);
		dear.topExchangeButton.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(dear).getNextStartedActivity().getComponent().getClassName());
		holder[0].destroy();

		// The uid is restored before the next screen is built so the address checks run for user
		// 1001.
		UserSession.setUid(app, 1001);
		ShopDetailActivity_V1 mail = detail("501", holder);
		// Without a saved address the order check sends the user to the address screen, which saves one.
		removeAddress();
		// The address is removed after the detail has loaded, so only the order check meets the
		// missing address.
		mail.exchangeButton.performClick();
		TestServer.waitFor(() -> shadowOf(mail).peekNextStartedActivity() != null);
		Intent address = shadowOf(mail).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("请先绑定收货地址", ShadowToast.getTextOfLatestToast());
		holder[0].destroy();
		// The address screen is opened with type 1 added. The wait for its loading dialog to close
		// keeps the typed values from being overwritten by loaded ones.
		ActivityController<AddressActivity> form = Robolectric.buildActivity(AddressActivity.class, address.putExtra("type", 1)).setup();
		AddressActivity screen = form.get();
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.zoneEdit.setText("山东省菏泽市");
		screen.streetEdit.setText("人民路8号");
		screen.saveButton.performClick();
		TestServer.waitFor(() -> screen.isFinishing());
		// Saving writes the street under addresses["1001"], read back here from a fresh snapshot.
		assertEquals("人民路8号", server().getJSONObject("shop").getJSONObject("addresses").getJSONObject("1001").getString("street"));
		form.destroy();
	}

	/**
	 * Every call goes through reflection on the live data object, so the removal stays in the
	 * server's data for the requests that follow.
	 */
	static void removeAddress() throws Exception {
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		Object data = field.get(null);
		Object shop = data.getClass().getMethod("getJSONObject", String.class).invoke(data, "shop");
		Object addresses = shop.getClass().getMethod("getJSONObject", String.class).invoke(shop, "addresses");
		addresses.getClass().getMethod("remove", String.class).invoke(addresses, "1001");
	}

	@Test
	public void oldDetailExchangesSeveralAndSharesTheExchange() throws Exception {
		// The older detail screen takes a whole ShopListItemInfo in the "detail" extra instead of
		// loading it. gettype "1" gives self pickup, as the fetch-mode text shows.
		ShopListItemInfo item = new ShopListItemInfo();
		item.tid = "504";
		item.name = "台标保温杯";
		item.ext_price = "50";
		item.number = "10";
		item.gettype = "1";
		item.getaddr = "电视台一楼大厅";
		item.starttimeto = "1893456000";
		item.post_info = "";
		item.detail_url = "";
		Intent intent = new Intent(app, ShopDetailActivity.class).putExtra("detail", item).putExtra("id", 3);
		ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		ShopDetailActivity activity = controller.get();
		assertEquals("领取方式：自取", activity.fetchModeView.getText().toString());
		// Two clicks raise the quantity from 1 to 3, so the confirm asks for 3 × 50 = 150 points.
		activity.addButton.performClick();
		activity.addButton.performClick();
		activity.exchangeButton.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("本次兑换将消费150积分！", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> activity.shareDialog != null);
		// Stock falls from 10 to 10 − 3 = 7 and the score from 300 to 150.
		assertEquals("物品数量：共7件", activity.numberView.getText().toString());
		assertEquals(150, points());
		// ToastUtil keeps the exchanged tid and an opToken, and the shared link ends with both.
		assertEquals("504", ToastUtil.opTid);
		activity.shareDialog.findViewById(R.id.buttonShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Starting ShareActivity shows OnekeyShare, whose last parameters hold the shared url.
		Robolectric.buildActivity(ShareActivity.class, share).setup();
		String url = OnekeyShare.lastShown.params.get("url");
		assertTrue(url, url.endsWith("tid=504&op_token=" + ToastUtil.opToken));
		// The shared link names the user and the item; a made-up token is refused.
		assertTrue(com.belvenix.util.WapiUtil.httpGet(url).contains("zhangsan用积分兑换了台标保温杯"));
		assertTrue(com.belvenix.util.WapiUtil.httpGet(url.replace(ToastUtil.opToken, "0")).contains("\"status\":\"no\""));
		// Four more would cost 200 points, with 150 left.
		activity.addButton.performClick();
		activity.exchangeButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "积分不够！".equals(ShadowToast.getTextOfLatestToast()));
		controller.destroy();
		// A screen gone while its exchange runs shows no dialog when the answer comes.
		ActivityController<ShopDetailActivity> gone = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		gone.get().exchangeButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gone.pause().stop().destroy();
		ShadowPausedAsyncTask.reset();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(gone.get().shareDialog);
	}

	@Test
	public void pictureScreenShowsAServerOrLocalPictureAndClosesOnTap() throws Exception {
		// Type "shop" loads the picture from a URL, while type "ugc" reads a local file. The
		// 2000×1000 bitmap is larger than the screen and must come out scaled to fit the display
		// metrics.
		Intent shop = new Intent(app, ShopDetailPicActivity.class).putExtra("type", "shop").putExtra("pic", "http://img.tvnews.example/files/news1.png");
		ActivityController<ShopDetailPicActivity> remote = Robolectric.buildActivity(ShopDetailPicActivity.class, shop).setup();
		assertEquals(View.VISIBLE, remote.get().imageView.getVisibility());
		remote.destroy();
		java.io.File file = java.io.File.createTempFile("pic", ".png");
		android.graphics.Bitmap big = android.graphics.Bitmap.createBitmap(2000, 1000, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		big.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent ugc = new Intent(app, ShopDetailPicActivity.class).putExtra("type", "ugc").putExtra("pic", file.getPath());
		ActivityController<ShopDetailPicActivity> local = Robolectric.buildActivity(ShopDetailPicActivity.class, ugc).setup();
		ShopDetailPicActivity activity = local.get();
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertTrue(activity.bitmap.getWidth() <= metrics.widthPixels && activity.bitmap.getHeight() <= metrics.heightPixels);
		// A tap anywhere on the picture closes the screen.
		activity.imageView.performClick();
		assertTrue(activity.isFinishing());
		local.destroy();
	}

	@Test
	public void exchangeScreenShowsTheAddressChosenOnTheAddressScreen() throws Exception {
		// An empty mail_addr hides the address row. The address screen is opened for a result, and
		// RESULT_OK with no data makes the exchange screen load the saved address from the server
		// and show it.
		com.belvenix.response.ShopDetailBuyData detail = new com.belvenix.response.ShopDetailBuyData();
		detail.name = "台标保温杯";
		detail.ext_price = "50";
		detail.mail_addr = "";
		detail.user_credits = "300";
		Intent intent = new Intent(app, ShopExchangeActivity.class).putExtra("detail", detail).putExtra("tid", "504");
		ActivityController<ShopExchangeActivity> controller = Robolectric.buildActivity(ShopExchangeActivity.class, intent).setup();
		ShopExchangeActivity activity = controller.get();
		assertEquals(View.GONE, activity.addrLayout.getVisibility());
		activity.changeAddrLayout.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult address = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AddressActivity.class.getName(), address.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(address.intent, android.app.Activity.RESULT_OK, null);
		TestServer.waitFor(() -> activity.addrLayout.getVisibility() == View.VISIBLE);
		assertEquals("山东省菏泽市牡丹区中华路1号", activity.addrView.getText().toString());
		controller.destroy();
	}
}
