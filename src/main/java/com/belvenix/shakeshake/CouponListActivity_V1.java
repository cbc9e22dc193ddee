/*
 * Runs the coupon home screen, which has a grid of category icons above a paged coupon list,
 * pull-to-refresh, and a search box that opens a results screen. onCreate calls initView and then
 * CategoryLoadTask. When categories arrive, that task builds the header rows, attaches the header,
 * footer and adapter, and starts CouponLoadTask for page 1. Scrolling to the bottom raises page
 * and loads the next page into coupons, while a pull-down runs CouponRefreshTask, which resets
 * page to 1 and swaps in a new list and adapter. The page, loading, coupons and listResponse
 * fields are shared by these tasks and read on their background threads or in onPostExecute on the
 * UI thread.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CouponListData;
import com.belvenix.response.CouponListHeaderResponse;
import com.belvenix.response.CouponListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 优惠券首页
 */
public class CouponListActivity_V1 extends SwipeBackActivity implements View.OnClickListener {
	LayoutInflater inflater;// 用于加载页面
	CouponListHeaderResponse headerResponse;// 用来保存从服务器拿到的列表数据
	CouponListResponse listResponse;// 用来保存从服务器拿到的列表数据
	/**
	 * Starts at 1, is raised by the scroll listener before each load-more, and is reset to 1 by a
	 * refresh; it is sent as the page parameter and compared with listResponse.info.num to decide
	 * when to drop the footer.
	 */
	int page;// 用来记录加载到的页数
	/**
	 * Stops the scroll listener from starting a second CouponLoadTask while one is pending; it is
	 * set true before a load starts and cleared in the load and refresh onPostExecute.
	 */
	boolean loading;// 用来标记是否正在加载中
	CouponListAdapter adapter;
	/**
	 * The adapter reads this field directly on every call, so CouponLoadTask appends each new page
	 * here and CouponRefreshTask replaces it with a fresh list.
	 */
	List<CouponListData> coupons;// 用于存放列表中的coupon数据
	SwipeRefreshLayout swipeRefresh;// 下拉刷新功能
	View headerView;// header的view
	LinearLayout headerContainer;// header的布局容器
	View footerView;// footer的view
	private ImageLoader imageLoader;
	Button leftButton, rightButton;
	ListView listView;
	ImageView searchIcon;
	EditText searchInput;
	/**
	 * Written by both search triggers on the UI thread and read later by CouponSearchTask, both in
	 * its query and as the string handed to the results screen.
	 */
	String searchText;
	InputMethodManager inputMethodManager;// 用于隐藏输入法

	/**
	 * Opens the category screen for a tapped header icon, using the tag written in
	 * CategoryLoadTask.
	 */
	View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// Tags have the form "group#index", such as "0#5", which gives index 0 and catepos 5;
			// catepos is the position in headerResponse.data, and the header code always writes 0
			// as the group.
			String[] parts = tag.split("#");
			int index = Integer.parseInt(parts[0]);
			int catepos = Integer.parseInt(parts[1]);

			// 提交统计
			BaiduEvent.onEvent(CouponListActivity_V1.this,
					BaiduEvent.HOME_COUPON_CLICK,
					headerResponse.data[catepos].category_name);

			Intent intent = new Intent(CouponListActivity_V1.this,
					CouponTypeListActivity.class);
			intent.putExtra("cid", headerResponse.data[catepos].cid);
			intent.putExtra("title", headerResponse.data[catepos].category_name);

			// The category's array position is passed along with its id and name.
			intent.putExtra("catepos", catepos);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/* 下拉刷新监听 */
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		// Each pull starts a new CouponRefreshTask, which restarts paging from page 1.
		@Override
		public void onRefresh() {
			// 向服务器发出异步请求
			new CouponRefreshTask().execute();
		}
	};

	/** EditText键盘操作监听 */
	TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 输入法点击搜索时触发监听
				// Because of trim, input made only of spaces counts as empty, so the user gets the
				// toast and the icon shakes instead of a search running.
				searchText = v.getText().toString().trim();
				if (searchText == null || "".equals(searchText)) {
					ToastUtil.showToast(CouponListActivity_V1.this,
							R.string.entersearchcontent);
					Animation shakeAnimation = AnimationUtils.loadAnimation(
							CouponListActivity_V1.this, R.anim.shake);
					searchIcon.startAnimation(shakeAnimation);
					return false;
				}
				new CouponSearchTask().execute();
				// Returning true marks the search action as handled, while the empty-input and
				// non-search paths return false.
				return true;
			}
			return false;
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions count the header rows, so the header count is subtracted; with the
			// category header present, position 3 maps to coupons index 2, and taps on the footer
			// are excluded by its id.
			if (view.getId() != R.id.footer_root && position >= listView.getHeaderViewsCount()) {
				int row = position - listView.getHeaderViewsCount();

				// 提交统计
				BaiduEvent.onEvent(CouponListActivity_V1.this,
						BaiduEvent.HOME_COUPON_CLICK,
						coupons.get(row).name);

				if (coupons != null && coupons.size() > 0) {
					Intent intent = new Intent(CouponListActivity_V1.this,
							CouponDetailActivity.class);
					// The detail screen gets the row index, the whole coupon object and its ids.
					intent.putExtra("position", row);
					intent.putExtra("data", coupons.get(row));
					intent.putExtra("cid", coupons.get(row).cid);
					intent.putExtra("id", coupons.get(row).id);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}

	};

	/* 监听ListView滚动状态 。 用于加载更多 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到列表底部则加载更多
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& !loading) {// 判断是否滚动到底部
				swipeRefresh.setRefreshing(true);
				loading = true;
				// Page is raised before the task starts so its background query asks for the next
				// page; for example, after page 1, scrolling to the footer requests page 2.
				page++;
				new CouponLoadTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * 初始化控件
	 */
	public void initView() {
		this.inflater = LayoutInflater.from(this);

		// Resets paging so the first CouponLoadTask, started after the categories load, fetches
		// page 1.
		page = 1;
		loading = false;
		imageLoader = new ImageLoader();
		coupons = new ArrayList<CouponListData>();

		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setOnClickListener(this);

		// One footer view is inflated here and reused; the tasks add and remove this same instance
		// as more pages become available or run out.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);

		/* 初始化Header */
		headerView = LayoutInflater.from(this).inflate(
				R.layout.coupon_listheader, null);
		// The header stays hidden until CategoryLoadTask has category data to show.
		headerView.setVisibility(View.GONE);

		// The adapter exists from here but is attached to the list only after the category request
		// succeeds.
		adapter = new CouponListAdapter();
		/* 初始化ListView */
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);

		/* 初始化SwipeRefresh */
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,// 设置刷新指示条颜色
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 搜索
		searchInput = (EditText) findViewById(R.id.editTextSearch);
		searchInput.setOnEditorActionListener(searchActionListener);
		searchIcon = (ImageView) findViewById(R.id.imageViewSearchIcon);
		searchIcon.setOnClickListener(this);

		// The category rows built in CategoryLoadTask are inserted into this container.
		headerContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_header);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonright) {
			Intent intent = new Intent(this, MyLocationActivity.class);
			intent.putExtra("cid", "0");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (id == R.id.imageViewSearchIcon) {// 点击搜索时触发事件
			searchText = searchInput.getText().toString().trim();
			// Empty input only shows the toast and shakes the icon; no request is made.
			if ("".equals(searchText) || searchText == null) {
				ToastUtil.showToast(this, R.string.entersearchcontent);
				Animation shakeAnimation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				searchIcon.startAnimation(shakeAnimation);
				return;
			}
			// Hides the keyboard through the view that currently has focus before the search
			// dialog appears.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			new CouponSearchTask().execute();
		}
	}

	/* 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlist_v1);

		// Fetched before any listener can run, because the search icon's click handler uses it.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Views and listeners must be set up first, since CategoryLoadTask's callbacks write into
		// them.
		initView();

		// 向服务器发起异步请求得到数据
		new CategoryLoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending toast so it does not outlive the screen.
		ToastUtil.cancel();
	}

	/* 加载服务器数据时使用的异步线程 */
	private class CategoryLoadTask extends AsyncTask<Object, Integer, Void> {
		Dialog progressDialog = null;

		/**
		 * 正在加载数据需要一定的时间，弹出旋转指示等待提示
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(CouponListActivity_V1.this);
			progressDialog.show();
			// A fresh response object is filled in the background by jsonToObject and read again
			// in onPostExecute.
			headerResponse = new CouponListHeaderResponse();
		}

		@Override
		protected Void doInBackground(Object... arguments) {
			// The query carries the user's cflag from UserSession along with the categorylist
			// action.
			String response = WapiUtil
					.postQuery(
							"http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
							"&action=categorylist"
									+ "&cflag="
									+ UserSession
											.getCflag(CouponListActivity_V1.this));
			WapiUtil.jsonToObject(headerResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skips all UI work if the activity was destroyed while the request ran.
			if (isDestroyed()) return;
			// 删除等待时显示的加载框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// 对列表数据处理和显示
			if (headerResponse != null && "ok".equals(headerResponse.status)) {

				if (headerResponse.data != null && headerResponse.data.length > 0) {

					// The outer loop runs once, with i as 0, and that value becomes the group part
					// of every icon tag.
					for (int i = 0; i < 1; i++) {
						int total = headerResponse.data.length;// 首页分类的个数
						// Worked example: with 10 categories, (10-1)/4 = 2 gives rows 0 to 2, and
						// 10%4 = 2 means the last row shows two icons; with 8 categories there are
						// rows 0 and 1, and lastRow 0 means the last row is full.
						int groups2showrow = ((total - 1) / 4);// 分类列表横向行数。0是1行，1是2行...
						int lastRow = total % 4;// 分类列表最后一行有多少个分类
						if (total == 0) {
							continue;
						}
						for (int row = 0; row <= groups2showrow; row++) {
							View itemView = CouponListActivity_V1.this.inflater
									.inflate(R.layout.coupon_listheader_item,
											null);
							ImageView imageView1 = (ImageView) itemView
									.findViewById(R.id.imageViewService1);// 图
							TextView textView1 = (TextView) itemView
									.findViewById(R.id.textViewService1);// 名
							// The tag pairs the group with the category's array index; row 1,
							// third cell gives "0#6".
							imageView1.setTag(i + "#" + (row * 4));// 加载第一分屏（0）第一行第一个
							imageView1.setOnClickListener(categoryClickListener);
							ImageView imageView2 = (ImageView) itemView
									.findViewById(R.id.imageViewService2);
							TextView textView2 = (TextView) itemView
									.findViewById(R.id.textViewService2);
							imageView2.setTag(i + "#" + (row * 4 + 1));
							imageView2.setOnClickListener(categoryClickListener);
							ImageView imageView3 = (ImageView) itemView
									.findViewById(R.id.imageViewService3);
							TextView textView3 = (TextView) itemView
									.findViewById(R.id.textViewService3);
							imageView3.setTag(i + "#" + (row * 4 + 2));
							imageView3.setOnClickListener(categoryClickListener);
							ImageView imageView4 = (ImageView) itemView
									.findViewById(R.id.imageViewService4);
							TextView textView4 = (TextView) itemView
									.findViewById(R.id.textViewService4);
							imageView4.setTag(i + "#" + (row * 4 + 3));
							imageView4.setOnClickListener(categoryClickListener);
							// Only the last row can be partly filled; its unused cells are set
							// INVISIBLE rather than GONE, so the remaining icons keep their column
							// positions.
							if (row == groups2showrow) {
								if (lastRow == 3) {// 最后一行只剩三个或两个或一个时，要把多余的隐藏起来
									imageView4.setVisibility(View.INVISIBLE);
									textView4.setVisibility(View.INVISIBLE);
									textView1
											.setText(headerResponse.data[row * 4].category_name);
									textView2
											.setText(headerResponse.data[row * 4 + 1].category_name);
									textView3
											.setText(headerResponse.data[row * 4 + 2].category_name);
									imageLoader.displayImage(
											headerResponse.data[row * 4].category_logo,
											imageView1);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 1].category_logo,
													imageView2);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 2].category_logo,
													imageView3);

								} else if (lastRow == 2) {
									imageView4.setVisibility(View.INVISIBLE);
									imageView3.setVisibility(View.INVISIBLE);
									textView4.setVisibility(View.INVISIBLE);
									textView3.setVisibility(View.INVISIBLE);
									textView1
											.setText(headerResponse.data[row * 4].category_name);
									textView2
											.setText(headerResponse.data[row * 4 + 1].category_name);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4].category_logo,
													imageView1);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 1].category_logo,
													imageView2);

								} else if (lastRow == 1) {
									imageView4.setVisibility(View.INVISIBLE);
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									textView4.setVisibility(View.INVISIBLE);
									textView3.setVisibility(View.INVISIBLE);
									textView2.setVisibility(View.INVISIBLE);
									textView1
											.setText(headerResponse.data[row * 4].category_name);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4].category_logo,
													imageView1);

								} else if (lastRow == 0) {
									textView1
											.setText(headerResponse.data[row * 4].category_name);
									textView2
											.setText(headerResponse.data[row * 4 + 1].category_name);
									textView3
											.setText(headerResponse.data[row * 4 + 2].category_name);
									textView4
											.setText(headerResponse.data[row * 4 + 3].category_name);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4].category_logo,
													imageView1);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 1].category_logo,
													imageView2);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 2].category_logo,
													imageView3);
									imageLoader
											.displayImage(
													headerResponse.data[row * 4 + 3].category_logo,
													imageView4);

								}
							} else {// 除最后一行都有4个分类
								textView1
										.setText(headerResponse.data[row * 4].category_name);
								textView2
										.setText(headerResponse.data[row * 4 + 1].category_name);
								textView3
										.setText(headerResponse.data[row * 4 + 2].category_name);
								textView4
										.setText(headerResponse.data[row * 4 + 3].category_name);
								imageLoader
										.displayImage(headerResponse.data[row * 4].category_logo,
												imageView1);
								imageLoader
										.displayImage(headerResponse.data[row * 4 + 1].category_logo,
												imageView2);
								imageLoader
										.displayImage(headerResponse.data[row * 4 + 2].category_logo,
												imageView3);
								imageLoader
										.displayImage(headerResponse.data[row * 4 + 3].category_logo,
												imageView4);

							}

							// Inserting at index row keeps the rows in category order inside the
							// container.
							headerContainer.addView(itemView, row);
						}

					}

					// The header and footer are both added before setAdapter, which older ListView
					// versions require.
					listView.addHeaderView(headerView, null, true);
					headerView.setVisibility(View.VISIBLE);
				} else {
					headerView.setVisibility(View.GONE);
				}

				// The footer is added as not selectable, and the item click listener also ignores
				// it by id.
				listView.addFooterView(footerView, null, false);
				listView.setAdapter(adapter);
				// Marked as loading so the scroll listener cannot start a duplicate request while
				// the first page is fetched.
				loading = true;
				new CouponLoadTask().execute();
			} else if (headerResponse != null
					&& "no".equals(headerResponse.status)) {
				ToastUtil.showToast(CouponListActivity_V1.this,
						headerResponse.message);
			}

		}
	}

	/**
	 * Fetches the current page into listResponse and appends its coupons to the existing list.
	 */
	class CouponLoadTask extends
			AsyncTask<Object, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaced before each request, so the background fill never mixes with an earlier
			// page's data.
			listResponse = new CouponListResponse();

		}

		@Override
		protected Void doInBackground(Object... arguments) {
			String response = WapiUtil
					.postQuery(
							"http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
							"&action=list" + "&cflag="
									+ UserSession.getCflag(CouponListActivity_V1.this)
									+ "&page=" + page);
			WapiUtil.jsonToObject(listResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The spinner and the loading flag are cleared before the response is checked, so a
			// failed page can be retried by scrolling again.
			swipeRefresh.setRefreshing(false);// 关闭刷新图标
			loading = false;// 标记为加载完成，允许再次加载
			// 对列表数据处理和显示
			if (listResponse != null && "ok".equals(listResponse.status)) {
				if (listResponse.data != null && listResponse.data.length > 0) {
					// info.num is compared with the current page; for example, page 3 with num 3
					// removes the footer, and the coupons are still appended.
					if (page >= listResponse.info.num) {// 不再需要显示底部加载更多
						listView.removeFooterView(footerView);
					}
					// Appending keeps the rows already loaded, and notifyDataSetChanged redraws
					// them together with the new ones.
					coupons.addAll(Arrays.asList(listResponse.data));
					adapter.notifyDataSetChanged();
				} else {// 为0时要关闭加载图标
					// An empty page also removes the footer, which ends load-more.
					listView.removeFooterView(footerView);
				}
			} else if (listResponse != null
					&& "no".equals(listResponse.status)) {
				ToastUtil.showToast(CouponListActivity_V1.this, listResponse.message);
			}
		}
	}

	/* 下拉刷新时的异步任务 */
	class CouponRefreshTask extends AsyncTask<Object, Integer, Void> {
		Dialog progressDialog;

		/**
		 * 正在加载数据需要一定的时间，弹出旋转指示等待提示
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listResponse = new CouponListResponse();
			progressDialog = LoadingDialogs.create(CouponListActivity_V1.this);
			progressDialog.show();
			// Page is reset here, before doInBackground reads it, so the query always asks for
			// page 1.
			page = 1;
		}

		@Override
		protected Void doInBackground(Object... arguments) {
			String response = WapiUtil
					.postQuery(
							"http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
							"&action=list" + "&cflag="
									+ UserSession.getCflag(CouponListActivity_V1.this)
									+ "&page=" + page);
			WapiUtil.jsonToObject(listResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isDestroyed()) return;
			swipeRefresh.setRefreshing(false);// 关闭刷新图标
			loading = false;// 标记为加载完成，允许再次加载
			progressDialog.dismiss();

			// A new list and a new adapter are built; the adapter reads the coupons field on each
			// call, so it sees this new list.
			coupons = new ArrayList<CouponListData>();
			adapter = new CouponListAdapter();
			// The footer is removed and then added again, so exactly one copy is present before
			// the new adapter is set.
			listView.removeFooterView(footerView);// 列表有更新时先去掉底部加载更多提示，根据加载的内容真假掩饰

			listView.addFooterView(footerView, null, false);
			listView.setAdapter(adapter);

			// A new ImageLoader replaces the old one, and the adapter picks it up on its next
			// getView.
			imageLoader = new ImageLoader();

			// 对列表数据处理和显示
			if (listResponse != null && "ok".equals(listResponse.status)) {
				if (listResponse.data != null && listResponse.data.length > 0) {
					if (page >= listResponse.info.num) {// 不再需要显示底部加载更多
						listView.removeFooterView(footerView);
					}
					coupons.addAll(Arrays.asList(listResponse.data));
					adapter.notifyDataSetChanged();
				} else {// 为0时要关闭加载图标
					listView.removeFooterView(footerView);
				}
			} else if (listResponse != null
					&& "no".equals(listResponse.status)) {
				ToastUtil.showToast(CouponListActivity_V1.this, listResponse.message);
			}
		}
	}

	/* 搜索时的异步任务 */
	class CouponSearchTask extends AsyncTask<Object, Integer, Void> {
		// 用于存放搜索结果
		CouponListResponse searchResponse;
		Dialog progressDialog;

		/**
		 * 正在加载数据需要一定的时间，弹出旋转指示等待提示
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchResponse = new CouponListResponse();
			progressDialog = LoadingDialogs.create(CouponListActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... arguments) {
			// The search always uses cid 0, page 1 and cate=search, with the trimmed text appended
			// as the name parameter.
			String response = WapiUtil
					.postQuery(
							"http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
							"&action=list" + "&cflag="
									+ UserSession.getCflag(CouponListActivity_V1.this)
									+ "&cid=0" + "&page=1" + "&cate=search"
									+ "&name=" + searchText);
			WapiUtil.jsonToObject(searchResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isDestroyed()) return;
			progressDialog.dismiss();

			// 对列表数据处理和显示，有数据时跳转到列表页显示列表，没有数据提示
			if (searchResponse != null && "ok".equals(searchResponse.status)) {
				if (searchResponse.data != null && searchResponse.data.length > 0) {
					// The box is cleared only when results were found, so after a miss the user
					// can still edit the query.
					searchInput.setText("");
					Intent searchListIntent = new Intent(
							CouponListActivity_V1.this,
							CouponTypeListActivity.class);
					searchListIntent.putExtra("cid", "0");
					// Type 1 and the full search response go to the category list screen, so it
					// can show these results without fetching them again.
					searchListIntent.putExtra("type", 1);
					searchListIntent.putExtra("searchListResponse",
							searchResponse);
					searchListIntent.putExtra("searchString", searchText);
					startActivity(searchListIntent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				} else {// 没数据提示
					ToastUtil.showToast(CouponListActivity_V1.this, "没有相关搜索！");
				}
			} else if (searchResponse != null
					&& "no".equals(searchResponse.status)) {
				ToastUtil.showToast(CouponListActivity_V1.this,
						searchResponse.message);
			}
		}
	}

	/**
	 * Binds coupon rows from the activity's coupons field, so it reflects whichever list the tasks
	 * last set.
	 */
	public class CouponListAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView icon;
			public TextView nameView;
			public TextView scoreView;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, giving no rows.
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the coupon; callers read the coupon from
			// coupons.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// once, when a row is first inflated.
			if (v == null) {
				holder = new ViewHolder();

				v = LayoutInflater.from(CouponListActivity_V1.this).inflate(
						R.layout.coupon_list_item_v1, null);
				holder.icon = (ImageView) v.findViewById(R.id.imageViewpic);
				holder.nameView = (TextView) v.findViewById(R.id.textViewName);
				holder.scoreView = (TextView) v.findViewById(R.id.textViewScore);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Reads the imageLoader field on each call, so after a refresh the new loader is used.
			imageLoader.displayImage(coupons.get(position).imgurl,
					holder.icon);
			holder.nameView.setText(coupons.get(position).name);
			holder.scoreView.setText(coupons.get(position).credit);

			return v;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and the onResume call below are paired in the lifecycle so the
		// screen's visits are reported as sessions.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
