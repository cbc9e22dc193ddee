/*
 * Shows a paged list of coupons for one category, fetched as JSON from the coupon API and parsed
 * into CouponListResponse objects. Three AsyncTasks write to the shared page, loading, response
 * and coupons fields: LoadCouponsTask appends the next page when the list is scrolled to the
 * bottom, RefreshCouponsTask restarts from page 1 and rebuilds the list, and SearchCouponsTask
 * asks for page 1 of a name search. When a search has results, SearchCouponsTask opens a new
 * instance of this activity with type 1 and passes the first page along. That instance renders it
 * through initData instead of loading it again, and keeps sending the search term on later pages.
 * The list footer marks that more pages exist, and removing it stops any further page loads.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CouponListData;
import com.belvenix.response.CouponListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CouponTypeListActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button leftButton;
	Button rightButton;
	ImageView searchIcon;
	TextView titleView;
	SwipeRefreshLayout swipeRefresh;
	CouponListResponse response;
	CouponAdapter adapter;
	ListView listView;
	View footerView;
	List<CouponListData> coupons;
	int page;
	int type;
	boolean loading;
	String categoryId;
	String title;
	String searchString;
	EditText searchEdit;
	InputMethodManager inputMethodManager;
	private ImageLoader imageLoader;
	RelativeLayout searchLayout;

	/**
	 * Supplies the URL-encoded name parameter for search queries. String.valueOf turns a null
	 * searchString into the text "null". UTF-8 is a charset every JVM must support, so the
	 * empty-string fallback is not expected to run.
	 */
	private String encodedSearchString() {
		try {
			return URLEncoder.encode(String.valueOf(searchString), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (resId == R.id.buttonright) {
			// Passes the current category id to the location screen under "cid".
			Intent intent = new Intent(CouponTypeListActivity.this, MyLocationActivity.class);
			intent.putExtra("cid", categoryId);
			startActivity(intent);
			
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if(resId == R.id.imageViewSearchIcon){
			// Reads the search text into the shared field, because SearchCouponsTask and later
			// page loads take the term from searchString rather than from the edit box.
			searchString = searchEdit.getText().toString().trim();
			if(!"".equals(searchString) && null != searchString) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				new SearchCouponsTask().execute();
			} else {
				ToastUtil.showToast(this, R.string.entersearchcontent);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				searchIcon.startAnimation(shake);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupontypelist);
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		categoryId = intent.getStringExtra("cid");
		title = intent.getStringExtra("title");
		initView();

		// Type 1 means this instance was opened by a search that already has page 1, so that page
		// is rendered directly and no network load happens here.
		if (type == 1) {
			response = (CouponListResponse) intent
					.getSerializableExtra("searchListResponse");
			searchString = intent.getStringExtra("searchString");
			initData();
		} else {
			new LoadCouponsTask().execute();
		}
	}

	/**
	 * Must run before any task or initData, because it resets page to 1, clears loading and
	 * creates the coupons list, adapter and footer that every other method uses.
	 */
	public void initView() {
		page = 1;
		loading = false;
		imageLoader = new ImageLoader();
		coupons = new ArrayList<CouponListData>();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(title);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		adapter = new CouponAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set. Passing isSelectable false keeps taps on the
		// footer from counting as item clicks.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(refreshListener);
		// 设置下拉刷新的按钮的颜色
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		searchEdit = (EditText) findViewById(R.id.editTextSearch);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchIcon = (ImageView) findViewById(R.id.imageViewSearchIcon);
		searchIcon.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
	}

	/**
	 * Loads the next page when scrolling stops with the last row showing. getCount includes the
	 * footer, so with 10 coupons and the footer the count is 11, and a last visible position of 10
	 * triggers page + 1. The loading flag and the refresh spinner keep a second load from starting
	 * while one is running. Once the footer has been removed, the footer count is 0 and paging
	 * stops.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading && !swipeRefresh.isRefreshing()) {
					// 加载更多
					synchronized (listView) {
						if (listView.getFooterViewsCount() <= 0) {
						} else {
							page = page + 1;
							new LoadCouponsTask().execute();
						}
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new RefreshCouponsTask().execute();
		}
	};

	/**
	 * Treats the keyboard's search action like a tap on the search icon. It returns true even for
	 * empty input so the action is consumed, and returns false for every other action.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchString = searchEdit.getText().toString().trim();
				if (!"".equals(searchString) && null != searchString) {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					new SearchCouponsTask().execute();
				} else {
					ToastUtil.showToast(CouponTypeListActivity.this,
							R.string.entersearchcontent);
				}
				return true;
			}
			return false;
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bounds check leaves out positions that do not map to a coupon, such as the
			// footer at index coupons.size().
			if (position < coupons.size() && position >= 0) {
				Intent intent = new Intent(CouponTypeListActivity.this,
						CouponDetailActivity.class);
				intent.putExtra("id", coupons.get(position).id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	};

	/**
	 * Appends one page to the list. The page number and, for type 1, the search term are read from
	 * the activity fields while the query is built.
	 */
	class LoadCouponsTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object is used each time, so fields from an earlier request cannot
			// carry over into this parse.
			response = new CouponListResponse();
			// Set before the background work starts so the scroll listener cannot start another
			// load of the same or the next page.
			loading = true;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String json = WapiUtil.postQuery("http://shake.example/plugin.php?id=app_shake:api_get_coupons",
					type == 1 ? "&action=list&cflag="
							+ UserSession.getCflag(CouponTypeListActivity.this)
							+ "&page=" + page + "&cid=" + categoryId
							+ "&cate=search&name=" + encodedSearchString() : "&action=list&cflag="
							+ UserSession.getCflag(CouponTypeListActivity.this)
							+ "&page=" + page + "&cid=" + categoryId);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeRefresh.setRefreshing(false);
			loading = false;
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// info.num is compared as the last page number. For example, on page 3 with
					// num 3 the footer is removed and no further page is requested.
					if (page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					coupons.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {

					listView.removeFooterView(footerView);// 移除底部视图
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CouponTypeListActivity.this, response.message);
			}
		}
	}

	/**
	 * Reloads from page 1 and throws away everything shown so far. It is started by the
	 * swipe-to-refresh gesture.
	 */
	class RefreshCouponsTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new CouponListResponse();
			progressDialog = LoadingDialogs
					.create(CouponTypeListActivity.this);
			progressDialog.show();
			// Reset here, before doInBackground reads page to build the query.
			page = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String json = WapiUtil.postQuery(
					"http://shake.example/plugin.php?id=app_shake:api_get_coupons",
					type == 1 ? "&action=list&cflag="
							+ UserSession.getCflag(CouponTypeListActivity.this)
							+ "&page=" + page + "&cid=" + categoryId
							+ "&cate=search&name=" + encodedSearchString() : "&action=list&cflag="
							+ UserSession.getCflag(CouponTypeListActivity.this)
							+ "&page=" + page + "&cid=" + categoryId);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skips all UI work if the activity was destroyed while the request was running, since
			// the dialog and views no longer belong to a live window.
			if (isDestroyed()) return;
			swipeRefresh.setRefreshing(false);
			loading = false;
			progressDialog.dismiss();
			// Replaces the list, adapter and image loader wholesale instead of clearing them, so
			// rows from the old pages are dropped.
			coupons = new ArrayList<CouponListData>();
			adapter = new CouponAdapter();
			// Removing the footer first and then adding it back leaves exactly one footer, whether
			// or not an earlier load had already removed it. The re-add comes before setAdapter
			// for the same reason as in initView.
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
			listView.setAdapter(adapter);
			imageLoader = new ImageLoader();
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					if (page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					coupons.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {

					listView.removeFooterView(footerView);// 移除底部视图
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CouponTypeListActivity.this, response.message);
			}
		}
	}

	class SearchCouponsTask extends AsyncTask<Object, Object, Void> {
		/**
		 * This field shadows the activity's response, so a search never overwrites the data that
		 * backs the current list.
		 */
		CouponListResponse response;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new CouponListResponse();
			progressDialog = LoadingDialogs
					.create(CouponTypeListActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Always asks for page 1, with the search filter and the current category.
			String json = WapiUtil
					.postQuery("http://shake.example/plugin.php?id=app_shake:api_get_coupons", "&action=list&cflag="
							+ UserSession.getCflag(CouponTypeListActivity.this)
							+ "&page=" + 1 + "&cate=search&name="
							+ encodedSearchString() + "&cid=" + categoryId);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isDestroyed()) return;
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// The box is cleared only when results exist, because those results are shown
					// in a new instance of this activity and not in this one.
					searchEdit.setText("");
					Intent intent = new Intent(CouponTypeListActivity.this,
							CouponTypeListActivity.class);
					intent.putExtra("cid", categoryId);
					intent.putExtra("type", 1);
					intent.putExtra("searchListResponse", response);
					intent.putExtra("searchString", searchString);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {
					ToastUtil.showToast(CouponTypeListActivity.this, "没有相关搜索！");
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CouponTypeListActivity.this, response.message);
			}
		}
	}

	/**
	 * Renders the page-1 response that a search passed in, with the same footer and append rules
	 * as LoadCouponsTask.onPostExecute. It relies on initView having already reset page to 1.
	 */
	public void initData() {
		if (response != null && "ok".equals(response.status)) {
			if (response.data != null && response.data.length > 0) {
				if (page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
				coupons.addAll(Arrays.asList(response.data));
				adapter.notifyDataSetChanged();
			} else {

				listView.removeFooterView(footerView);// 移除底部视图
			}
		} else if (response != null && "no".equals(response.status)) {
			ToastUtil.showToast(CouponTypeListActivity.this, response.message);
		}
	}

	/**
	 * Draws each row from coupons and recycles row views through a ViewHolder stored in the view's
	 * tag.
	 */
	public class CouponAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return null == coupons ? 0 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the coupon. Click handling reads coupons directly
			// by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CouponTypeListActivity.this)
						.inflate(R.layout.coupon_list_item_v1, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.name = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.score = (TextView) convertView
						.findViewById(R.id.textViewScore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are reused, so all three fields are set on every call to overwrite what an
			// earlier coupon left in the recycled view.
			imageLoader.displayImage(coupons.get(position).imgurl, holder.icon);
			holder.name.setText(coupons.get(position).name);
			holder.score.setText(coupons.get(position).credit);
			return convertView;
		}

		public class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView score;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the analytics library can track time spent on this
		// screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not stay on screen after the activity is
		// gone.
		ToastUtil.cancelToast();
	}
}
