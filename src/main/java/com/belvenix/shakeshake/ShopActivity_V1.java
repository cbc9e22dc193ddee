/*
 * Shows a paged list of shop items read from a remote query, growing the list page by page and
 * rebuilding it from the first page on reload. onCreate builds the views and starts a fetch of
 * page 1. Each task parses its reply into the shared response field in the background, then merges
 * it into the shops list that ShopAdapter reads, on the main thread. The footer stays attached
 * while more pages remain. It is removed once page reaches the server's page count or a page comes
 * back empty.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopActivity_V1 extends SwipeBackActivity implements
		View.OnClickListener {

	Button backButton;
	TextView titleView;
	SwipeRefreshLayout swipeRefresh;
	ListView listView;
	private ImageLoader imageLoader;

	ShopListResponse_V1 response;
	List<ShopListData_V1> shops;
	ShopAdapter adapter;

	View footerView;
	/**
	 * Set to false by initView and again whenever either task finishes.
	 */
	boolean loading;
	/**
	 * One-based page number sent in the query. Reset to 1 by initView and before each reload, and
	 * compared with response.info.num to decide whether the footer stays.
	 */
	int page;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	public void initView() {
		page = 1;
		loading = false;
		imageLoader = new ImageLoader();
		shops = new ArrayList<ShopListData_V1>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_shop);
		// Inflated with no parent, so it takes its layout params from the list when it is added as
		// a footer.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		adapter = new ShopAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Passing false for selectable keeps taps on the footer from reaching the item click
		// listener. The footer is added before setAdapter because older Android versions reject
		// footers added afterwards.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * These field initializers run when the activity is constructed, before onCreate, so each
	 * listener already holds this activity when initView attaches it.
	 */
	SwipeRefreshLayout.OnRefreshListener refreshListener = new ShopRefreshListener(this);

	AdapterView.OnItemClickListener itemClickListener = new ShopItemClickListener(this);
	AbsListView.OnScrollListener scrollListener = new ShopScrollListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_v1);
		initView();
		// Started only after initView, because onPostExecute uses swipeRefresh, listView,
		// footerView and adapter.
		new FetchShopsTask().execute();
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

	// Loads the current page and appends it to the list.
	class FetchShopsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object is created on the main thread before doInBackground fills
			// it.
			response = new ShopListResponse_V1();
		}

		protected Void fetchData(Object... params) {
			// Builds the form body from the current page and a millisecond timestamp. For page 2
			// it contains "&page=2&time_str=" followed by the current time.
			String content = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(ShopActivity_V1.this) + "&page="
					+ page + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String json = WapiUtil.postQuery(
					"http://shop.example/plugin.php?id=cutv_shake:api_get_auction_v2", content);
			System.out.println("json=====================" + json);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected Void doInBackground(Object... params) {
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeRefresh.setRefreshing(false);
			loading = false;
			// If status is "ok" with data, the page is appended. If status is "ok" with null or
			// empty data, the footer is dropped. If status is "no", the server's message is shown.
			// For any other status, only the refresh spinner and loading flag are reset.
			if (null != response && "ok".equals(response.status)) {
				if (null != response.data && response.data.length > 0) {
					// For example, if info.num is 3, a reply for page 3 removes the footer and
					// still appends its rows, while page 2 keeps it. This task never changes page
					// itself.
					if (page >= response.info.num)
						listView.removeFooterView(footerView);
					// Appends to the existing rows rather than replacing them, so earlier pages
					// stay visible.
					shops.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (null != response && "no".equals(response.status)) {
				ToastUtil.show(ShopActivity_V1.this, response.message);
			}
		}
	}

	// Reloads from the first page, resetting the list and adapter.
	class ReloadShopsTask extends AsyncTask<Object, Void, Void> {
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new ShopListResponse_V1();
			dialog = LoadingDialogs.create(ShopActivity_V1.this);
			dialog.show();
			// Reset before doInBackground runs, so reloadData always requests page 1.
			page = 1;
		}

		protected Void reloadData(Object... params) {
			String content = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(ShopActivity_V1.this) + "&page="
					+ page + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String json = WapiUtil.postQuery(
					"http://shop.example/plugin.php?id=cutv_shake:api_get_auction_v2", content);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		protected void showReloadResult(Void result) {
			// Returns early if the activity was destroyed while loading, leaving the dialog and
			// views untouched.
			if (isDestroyed()) return;
			swipeRefresh.setRefreshing(false);
			loading = false;
			dialog.dismiss();
			// A new list and adapter discard all earlier pages. The footer is removed and re-added
			// because an earlier page may have dropped it, and removing it first keeps it from
			// appearing twice.
			shops = new ArrayList<ShopListData_V1>();
			adapter = new ShopAdapter();
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
			listView.setAdapter(adapter);
			imageLoader = new ImageLoader();
			// Same status handling as FetchShopsTask, applied to the empty list just created.
			if (null != response && "ok".equals(response.status)) {
				if (null != response.data && response.data.length > 0) {
					if (page >= response.info.num)
						listView.removeFooterView(footerView);
					shops.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (null != response && "no".equals(response.status)) {
				ToastUtil.show(ShopActivity_V1.this, response.message);
			}

		}

		@Override
		protected Void doInBackground(Object... params) {
			return reloadData(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showReloadResult(result);
		}
	}

	public class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while shops is null.
			return shops == null ? 0 : shops.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the shop item at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopViewHolder holder = null;
			// On first use a row is inflated and its child views are cached in a holder tag.
			// Recycled rows reuse that holder and skip the findViewById lookups.
			if (convertView == null) {
				holder = new ShopViewHolder();
				convertView = LayoutInflater.from(ShopActivity_V1.this)
						.inflate(R.layout.shop_list_item_v1, null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.storeView = (TextView) convertView
						.findViewById(R.id.textViewStore);
				holder.scoreView = (TextView) convertView
						.findViewById(R.id.textViewScore);
				holder.sendView = (TextView) convertView
						.findViewById(R.id.textViewSend);
				holder.endImage = (ImageView) convertView
						.findViewById(R.id.imageViewEnd);
				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}
			// Every field is written on each call, because a recycled row still shows the previous
			// item's values.
			imageLoader.displayImage(shops.get(position).att, holder.picture);
			holder.nameView.setText(shops.get(position).name);
			holder.storeView.setText(shops.get(position).stock);
			holder.scoreView.setText(shops.get(position).ext_price);
			holder.sendView.setText(shops.get(position).gettype);
			// Only an isok of exactly "1" hides the end marker. Any other value, including null,
			// shows it.
			if ("1".equals(shops.get(position).isok)) {
				holder.endImage.setVisibility(View.GONE);
			} else {
				holder.endImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ShopViewHolder {
			public ImageView picture;
			public TextView nameView;
			public TextView storeView;
			public TextView scoreView;
			public TextView sendView;
			public ImageView endImage;
		}
	}
}
