/*
 * Shows a store's group-buy deals page by page. onCreate reads the store type (default 2), adds a
 * loading footer and starts LoadDataTask for page 1. Each task posts its page request off the main
 * thread, appends the returned goods to goodsList and refreshes the adapter. The scroll listener
 * asks for the next page when the list rests at its end, no load is running and page is below
 * info.num, the page count from the server. Tapping a row opens GrouponDetailActivity with the
 * deal's groupid; the right button opens GrouponMyActivity. Both pass the store type on.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.belvenix.response.GrouponListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The group-buy deals of store extra "type"; a row opens the deal, the right button the user's orders.
 */
public class GrouponActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	Button ordersButton;
	TextView titleView;
	ListView listView;
	View footerView;
	GrouponListResponse response;
	List<GrouponListResponse.Goods> goodsList;
	GoodsAdapter adapter;
	/**
	 * Store id sent with every request and passed on to the detail and orders pages.
	 */
	int storeType;
	int page;
	/**
	 * True while a page request is out. It is set before each task starts and cleared in
	 * onPostExecute, so scroll stops cannot start two loads.
	 */
	boolean loading;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon);
		storeType = getIntent().getIntExtra("type", 2);
		page = 1;
		// Starts true because the first task is started at the end of onCreate.
		loading = true;
		goodsList = new ArrayList<GrouponListResponse.Goods>();
		imageLoader = new ImageLoader();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		ordersButton = (Button) findViewById(R.id.buttonright);
		ordersButton.setVisibility(View.VISIBLE);
		ordersButton.setText(R.string.title_activity_grouponmy);
		ordersButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_groupon);
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new GoodsAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter; before API 19, addFooterView after setAdapter
		// throws.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.buttonright) {
			Intent intent = new Intent(this, GrouponMyActivity.class);
			intent.putExtra("type", storeType);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GrouponActivity.this, GrouponDetailActivity.class);
			// The footer was added as not selectable, so clicks come only from rows and position
			// indexes goodsList directly.
			intent.putExtra("groupid", goodsList.get(position).groupid);
			intent.putExtra("type", storeType);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer. With 10 goods and the footer, the count is 11, so the
			// last visible position must be 10.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE
					&& !loading && response != null && response.info != null && page < response.info.num) {
				page++;
				loading = true;
				new LoadDataTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	// Loads the current page of deals and appends it.
	class LoadDataTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			// A fresh response for each page, so no fields carry over from the previous page; the
			// scroll listener reads info from it.
			response = new GrouponListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String json = WapiUtil.postQuery("http://shop.example/groupbuy/plugin.php?app=cutv_groupbuy",
					"&store_id=" + storeType + "&action=goodslist&page=" + page);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared whatever the outcome, so another scroll stop can start a load.
			loading = false;
			if ("ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					goodsList.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}
				// With info.num 3, the footer goes once page 3 has loaded. A null data array ends
				// paging at once.
				if (response.data == null || page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
			} else if ("no".equals(response.status)) {
				// Any status other than "ok" or "no", such as after a failed request, leaves the
				// footer and the list as they are.
				listView.removeFooterView(footerView);
				ToastUtil.showToast(GrouponActivity.this, response.message);
			}
		}
	}

	class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList.size();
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
				convertView = LayoutInflater.from(GrouponActivity.this).inflate(R.layout.groupon_list_item, null);
			}
			GrouponListResponse.Goods goods = goodsList.get(position);
			// A reused row gets its image and all three texts set again, so nothing from an
			// earlier deal shows through.
			imageLoader.displayImage(goods.default_image, (ImageView) convertView.findViewById(R.id.imageViewpic));
			((TextView) convertView.findViewById(R.id.textViewName)).setText(goods.goods_name);
			((TextView) convertView.findViewById(R.id.textViewPrice)).setText(goods.group_price);
			((TextView) convertView.findViewById(R.id.textViewSale)).setText("已售" + goods.ordercount);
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
