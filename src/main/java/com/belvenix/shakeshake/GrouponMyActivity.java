/*
 * Lists the user's group-buy orders for one store, page by page, and lets the user act on an
 * order. reload resets the page, list, adapter and footer and starts LoadDataTask, which posts
 * myorders with the user id and appends the page it gets. Each row's button carries its position
 * as a tag and is labelled by the order state. dialog asks for confirmation and gives the positive
 * listener the state and order number. OrderActionTask posts cancelorder or finishorder for one
 * order and calls reload on success, so the list is read again from page 1.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.GrouponBuyResponse;
import com.belvenix.response.GrouponOrderResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The user's group-buy orders of store extra "type". An order waiting for payment ("1") or
 * delivery ("2") can be cancelled; a shipped one ("4") can be confirmed as received.
 */
public class GrouponMyActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	ListView listView;
	View footerView;
	GrouponOrderResponse response;
	List<GrouponOrderResponse.Order> orderList;
	OrderAdapter adapter;
	int storeType;
	int page;
	/**
	 * Set before each load starts and cleared when the load returns.
	 */
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouponmy);
		// Default 2, the same as GrouponActivity, which passes its own type here.
		storeType = getIntent().getIntExtra("type", 2);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_grouponmy);
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new GrouponItemClickListener(this));
		listView.setOnScrollListener(new GrouponScrollListener(this));
		reload();
	}

	// Starts again from the first page, as after an order changed.
	void reload() {
		page = 1;
		loading = true;
		// A new list and adapter replace the old ones, so no rows from before the reload remain.
		orderList = new ArrayList<GrouponOrderResponse.Order>();
		adapter = new OrderAdapter();
		// Removing first keeps a single footer; removeFooterView just returns false when the
		// footer is absent. Adding it before setAdapter also suits older platforms.
		listView.removeFooterView(footerView);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/** Asks to confirm the action the order's state allows. */
	void dialog(String orderNo, String orderState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_activity_grouponmy);
		// State "4" asks to confirm receipt; every other state asks to confirm cancelling.
		builder.setMessage("4".equals(orderState) ? R.string.groupon_confirm_receive : R.string.groupon_confirm_cancel);
		builder.setPositiveButton(R.string.exchange_yes, new GrouponDialogConfirmListener(this, orderState, orderNo));
		builder.setNegativeButton(R.string.exchange_no, new GrouponDialogDismissListener(this));
		builder.create().show();
	}

	// Loads the current page of orders and appends it.
	class LoadDataTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			response = new GrouponOrderResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String json = WapiUtil.postQuery("http://shop.example/groupbuy/plugin.php?app=shop_groupbuy",
					"&store_id=" + storeType + "&action=myorders&device=android&uid="
							+ UserSession.getUserId(GrouponMyActivity.this) + "&page=" + page);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared whatever the outcome, so scrolling can start another load.
			loading = false;
			if ("ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					orderList.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}
				// With info.num 2, the footer goes once page 2 has loaded. A null data array ends
				// paging at once.
				if (response.data == null || page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
			} else if ("no".equals(response.status)) {
				// Any status other than "ok" or "no" leaves the footer and the list as they are.
				listView.removeFooterView(footerView);
				ToastUtil.showToast(GrouponMyActivity.this, response.message);
			}
		}
	}

	// Sends an action on one order (params[0] its number); on success the list is read again.
	class OrderActionTask extends AsyncTask<String, Void, Void> {
		/**
		 * Server action name; the subclasses below fix it to "cancelorder" or "finishorder".
		 */
		final String action;
		GrouponBuyResponse actionResponse;
		Dialog dialog;

		OrderActionTask(String action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			// A fresh response for each action, so no earlier result is read.
			actionResponse = new GrouponBuyResponse();
			dialog = LoadingDialogs.create(GrouponMyActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String json = WapiUtil.postQuery("http://shop.example/groupbuy/plugin.php?app=shop_groupbuy",
					"&store_id=" + storeType + "&action=" + action + "&device=android&uid="
							+ UserSession.getUserId(GrouponMyActivity.this) + "&order_no=" + params[0]);
			WapiUtil.jsonToObject(actionResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Both "ok" and "no" show the server's message. Only "ok" reloads, so a refused action
			// leaves the list as it was.
			if ("ok".equals(actionResponse.status) || "no".equals(actionResponse.status)) {
				ToastUtil.showToast(GrouponMyActivity.this, actionResponse.message);
			}
			if ("ok".equals(actionResponse.status)) {
				// The list is read again from page 1, so the changed order shows its new state.
				reload();
			}
		}
	}

	class CancelOrderTask extends OrderActionTask {
		CancelOrderTask() {
			super("cancelorder");
		}
	}

	class CompleteOrderTask extends OrderActionTask {
		CompleteOrderTask() {
			super("finishorder");
		}
	}

	class OrderAdapter extends BaseAdapter {
		/**
		 * Outer activity, used to inflate rows. It is reachable by the button listener, which is
		 * given this adapter.
		 */
		final GrouponMyActivity activity = GrouponMyActivity.this;

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.grouponmy_list_item, null);
				// The listener is attached only when a row is first made. The row's position
				// travels in the button tag, which is set again on every bind because rows are
				// reused.
				convertView.findViewById(R.id.buttonOrder).setOnClickListener(new GrouponOrderButtonListener(this));
			}
			GrouponOrderResponse.Order order = orderList.get(position);
			((TextView) convertView.findViewById(R.id.textViewName)).setText(order.goods_name);
			((TextView) convertView.findViewById(R.id.textViewSpec)).setText(order.spec + "  ×" + order.quantity);
			((TextView) convertView.findViewById(R.id.textViewAmount)).setText(order.amount);
			((TextView) convertView.findViewById(R.id.textViewState)).setText(order.state_name);
			Button button = (Button) convertView.findViewById(R.id.buttonOrder);
			button.setTag(Integer.valueOf(position));
			// Each bind sets both the visibility and the label, because a reused row may come from
			// an order in another state.
			if ("1".equals(order.orderstate) || "2".equals(order.orderstate)) {
				button.setVisibility(View.VISIBLE);
				button.setText(R.string.groupon_cancel);
			} else if ("4".equals(order.orderstate)) {
				button.setVisibility(View.VISIBLE);
				button.setText(R.string.groupon_receive);
			} else {
				button.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}
}
