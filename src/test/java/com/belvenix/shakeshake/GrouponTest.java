/*
 * Tests the group-buy flow against the stub server: the deal list, a deal's detail with its spec
 * choices, placing an order that uses points, and cancelling or confirming orders by their state.
 * Each test starts the server with the same city and a seeded user. ShopTest's helpers read points
 * and server data back, so asserts check the server's state as well as the screen. The type extra
 * 2 is passed into each screen and along to the next.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrouponTest {
	android.app.Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
		TestServer.seededUser(app);
	}

	@Test
	public void dealListOpensADealAndTheOrders() throws Exception {
		ActivityController<GrouponActivity> controller = Robolectric.buildActivity(GrouponActivity.class,
				new Intent(app, GrouponActivity.class).putExtra("type", 2)).setup();
		GrouponActivity activity = controller.get();
		// Three deals fill the list and no more pages follow, so there is no footer.
		TestServer.waitFor(() -> activity.goodsList.size() == 3 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
		activity.listView.performItemClick(null, 2, 2);
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(GrouponDetailActivity.class.getName(), deal.getComponent().getClassName());
		// Position 2 opens deal 803, and the type extra is passed on unchanged.
		assertEquals("803", deal.getStringExtra("groupid"));
		assertEquals(2, deal.getIntExtra("type", 0));
		activity.ordersButton.performClick();
		assertEquals(GrouponMyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
	}

	/**
	 * Opens deal 803, selects the second choice in both spec groups and returns the intent the buy
	 * button starts; the detail screen is destroyed before the intent is returned.
	 */
	Intent chooseBlueLarge() throws Exception {
		ActivityController<GrouponDetailActivity> controller = Robolectric.buildActivity(GrouponDetailActivity.class,
				new Intent(app, GrouponDetailActivity.class).putExtra("groupid", "803").putExtra("type", 2)).setup();
		GrouponDetailActivity activity = controller.get();
		TestServer.waitFor(() -> activity.scrollView.getVisibility() == View.VISIBLE);
		assertEquals(2, activity.specGroups.size());
		// Before any choice the label shows the deal's stock of 3.
		assertEquals("(库存3件)", activity.countView.getText().toString());
		activity.specGroups.get(0).check(1);
		// With only the first group chosen the label reads 0, and choosing the second group gives
		// the chosen spec's 2.
		assertEquals("(库存0件)", activity.countView.getText().toString());
		activity.specGroups.get(1).check(1);
		assertEquals("(库存2件)", activity.countView.getText().toString());
		activity.buyButton.performClick();
		Intent buy = shadowOf(activity).getNextStartedActivity();
		controller.destroy();
		return buy;
	}

	@Test
	public void dealDetailPicksSpecsAndTheOrderIsPlacedWithPoints() throws Exception {
		Intent buy = chooseBlueLarge();
		assertEquals(GrouponBuyActivity.class.getName(), buy.getComponent().getClassName());
		// The chosen spec goes on as its id "7" and as a readable label joining each dimension
		// with its choice.
		assertEquals("7", buy.getStringExtra("SpecID"));
		assertEquals("颜色：蓝  尺码：L", buy.getStringExtra("spec"));
		ActivityController<GrouponBuyActivity> controller = Robolectric.buildActivity(GrouponBuyActivity.class, buy).setup();
		GrouponBuyActivity activity = controller.get();
		// The buy screen loads the deal, and the address check, before it shows its content.
		TestServer.waitFor(() -> activity.scrollView.getVisibility() == View.VISIBLE);
		assertEquals("¥45.00", activity.buyPriceView.getText().toString());
		activity.addButton.performClick();
		activity.addButton.performClick();
		assertEquals("共2件商品  合计：", activity.buyCountView.getText().toString());
		// Two items at 45.00 each make 90.00.
		assertEquals("¥90.00", activity.buyPriceView.getText().toString());
		// A typed count counts without Done; a cleared one is left as it was.
		activity.countEdit.setText("");
		activity.countEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		activity.countEdit.setText("1");
		assertEquals("¥45.00", activity.buyPriceView.getText().toString());
		activity.countEdit.setText("2");
		activity.useScoreEdit.setText("30");
		// Asking for 30 points is reduced to 10 as it is typed.
		assertEquals("10", activity.useScoreEdit.getText().toString());
		activity.buyButton.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("本次购买将抵扣10积分！", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		// The order used 10 points, so ShopTest.points() now reads 290.
		assertEquals(290, ShopTest.points());
		// Goods index 2 is deal 803, and its spec index 3 is blue L; the 2 bought take its stock
		// from 2 to 0.
		JSONObject blueLarge = ShopTest.server().getJSONObject("groupbuy").getJSONArray("goods").getJSONObject(2).getJSONArray("_specs").getJSONObject(3);
		assertEquals(0, blueLarge.getInt("stock"));
		controller.destroy();
	}

	@Test
	public void buyingNeedsLoginAndAnAddress() throws Exception {
		ShopTest.removeAddress();
		// A dimension without items (a style here) offers no choice and adds nothing to the spec.
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		// The whole data object is rebuilt from its text with an empty first dimension added to
		// each arr_spec, so the detail still shows only two spec groups and the spec label is
		// unchanged.
		field.set(null, field.getType().getConstructor(String.class).newInstance(field.get(null).toString().replace("\"arr_spec\":[{", "\"arr_spec\":[{\"name\":\"款式\"},{")));
		Intent buy = chooseBlueLarge();
		assertEquals("7", buy.getStringExtra("SpecID"));
		assertEquals("颜色：蓝  尺码：L", buy.getStringExtra("spec"));
		ActivityController<GrouponBuyActivity> controller = Robolectric.buildActivity(GrouponBuyActivity.class, buy).setup();
		GrouponBuyActivity activity = controller.get();
		TestServer.waitFor(() -> activity.scrollView.getVisibility() == View.VISIBLE);
		// With no address saved, the buy area stays hidden, a toast asks for an address, and the
		// address screen opens with type 1.
		assertEquals(View.INVISIBLE, activity.buyLayout.getVisibility());
		assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
		Intent address = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
		assertEquals(1, address.getIntExtra("type", 0));
		controller.destroy();

		UserSession.setUid(app, -1);
		ActivityController<GrouponDetailActivity> detail = Robolectric.buildActivity(GrouponDetailActivity.class,
				new Intent(app, GrouponDetailActivity.class).putExtra("groupid", "802").putExtra("type", 2)).setup();
		TestServer.waitFor(() -> detail.get().scrollView.getVisibility() == View.VISIBLE);
		// Deal 802 has no specs, so its spec area is gone.
		assertEquals(View.GONE, detail.get().specLayout.getVisibility());
		detail.get().buyButton.performClick();
		// When logged out, buying opens login.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
		detail.destroy();
	}

	@Test
	public void ordersAreCancelledOrConfirmedByTheirState() throws Exception {
		ActivityController<GrouponMyActivity> controller = Robolectric.buildActivity(GrouponMyActivity.class,
				new Intent(app, GrouponMyActivity.class).putExtra("type", 2)).setup();
		GrouponMyActivity activity = controller.get();
		TestServer.waitFor(() -> activity.orderList.size() == 3);
		View done = activity.listView.getAdapter().getView(2, null, activity.listView);
		// Row 2 is a finished order and has no action button.
		assertEquals(View.GONE, done.findViewById(R.id.buttonOrder).getVisibility());
		View waiting = activity.listView.getAdapter().getView(0, null, activity.listView);
		waiting.findViewById(R.id.buttonOrder).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancelling the waiting order in row 0 reloads the list with it marked cancelled and
		// brings points to 320.
		TestServer.waitFor(() -> activity.orderList.size() == 3 && "已取消".equals(activity.orderList.get(0).state_name));
		assertEquals(320, ShopTest.points());
		View shipped = activity.listView.getAdapter().getView(1, null, activity.listView);
		// A shipped order's button confirms receipt, and confirming marks it finished.
		assertEquals("确认收货", ((TextView) shipped.findViewById(R.id.buttonOrder)).getText().toString());
		shipped.findViewById(R.id.buttonOrder).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> activity.orderList.size() == 3 && "已完成".equals(activity.orderList.get(1).state_name));
		controller.destroy();
	}
}
