/*
 * Shows a paged list of threads for the forum whose id arrives in the "fid" extra, fetching each
 * page from a web API in background tasks and appending it to the list that backs the adapter.
 * onCreate builds the views and loads page 1; scrolling to the footer bumps page and loads the
 * next one, while pull-to-refresh or a successful post from CommentActivity runs a refresh task
 * that starts over from page 1. The fields page, loading, threads and footerView are shared by the
 * listeners and both tasks: loading keeps requests from overlapping, and the footer stays attached
 * only while more pages remain. Tapping a row opens CompereTieActivity for that thread.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MicroCommunityListData;
import com.belvenix.response.MicroCommunityListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CompereTieListActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	String forumId;
	SwipeRefreshLayout swipeRefreshLayout;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	MicroCommunityListResponse response;
	/**
	 * Rows shown by the adapter; the refresh task swaps in a new list instead of clearing this
	 * one, so both the tasks and the adapter must read the field, not keep their own reference.
	 */
	List<MicroCommunityListData> threads;
	ThreadListAdapter adapter;
	/**
	 * Set true in each task's onPreExecute and in onRefresh, false in onPostExecute; the scroll
	 * listener and onRefresh start nothing while it is true.
	 */
	boolean loading;
	/**
	 * One-based number of the page last asked for; raised before a load and lowered again when
	 * that load fails.
	 */
	int page;
	/**
	 * Its presence on the list means more pages remain; the scroll listener checks
	 * getFooterViewsCount for this.
	 */
	View footerView;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Adapter positions count header rows first, so they are subtracted; the range check
			// then skips anything past the data, such as the footer.
			position = position - listView.getHeaderViewsCount();

			if (position >= 0 && position < threads.size()) {
				Intent intent = new Intent(CompereTieListActivity.this,CompereTieActivity.class);
				intent.putExtra("title", threads.get(position).title);
				intent.putExtra("siteId", threads.get(position).site_id);
				intent.putExtra("boardId",
						threads.get(position).board_id);
				intent.putExtra("contentId", threads.get(position).id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	};
	// Loads the next page once the list has been scrolled to its end.
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer while it is attached, so with 20 threads the count is
			// 21 and a last visible position of 20 means the end was reached.
			// The footer goes once the last page is in, and loading is set while a task is pending,
			// so only one page is asked for at a time and none past the last.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
					&& listView.getFooterViewsCount() > 0
					&& listView.getLastVisiblePosition() >= listView.getCount() - 1) {

				// Raised before the task starts so that doInBackground reads the new page number.
				page++;
				new ThreadListLoadTask().execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Must run after setContentView, since it looks views up, and before the first load task,
	 * which reads page, threads and adapter.
	 */
	public void initView() {
		forumId = this.getIntent().getStringExtra("fid");
		page = 1;
		loading = false;
		threads = new ArrayList<MicroCommunityListData>();

		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.comment_btn);
		rightButton.setText(R.string.title_activity_comment);
		rightButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		String title = this.getIntent().getStringExtra("title");
		titleView.setText(title);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		adapter = new ThreadListAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter because older Android versions only accept footers
		// added first; passing false makes it unselectable.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled post leaves the list as it is.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// Request code 1 matches the startActivityForResult call in onClick, and a "status" extra
		// of "ok" reloads the list from page 1.
		if (requestCode == 1 && data != null) {
			String status = data.getExtras().getString("status");
			if ("ok".equals(status)) {
				new ThreadListRefreshTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.buttonright: {
			// A uid below zero is treated as logged out: a toast is shown and the login screen
			// opens instead of the composer.
			if (UserSession.getUid(this) < 0) {
				ToastUtil.showToast(this, "请先登录才能发帖！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}else {
					Intent intent = new Intent(this, CommentActivity.class);
						intent.putExtra("id", forumId);
						intent.putExtra("type", 1);
						// The composer's result comes back to onActivityResult under request code
						// 1.
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist);
		initView();
		new ThreadListLoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any toast from ToastUtil still showing when the screen closes.
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume so the stats library sees each visit start
		// and end.
		StatService.onPause(this);
	}

	@Override
	public void onRefresh() {

		// loading is set at once so a scroll cannot start a page load during the 300 ms delay
		// before the refresh task runs.
		if (!loading) {
			loading = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 1;
					new ThreadListRefreshTask().execute();
				}
			}, 300);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	/**
	 * Appends the page given by the current value of page to threads; it serves the first load and
	 * every scroll load.
	 */
	class ThreadListLoadTask extends AsyncTask<Object, Void, Void> {
		MicroCommunityListResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run fills its own response object, so a later task cannot swap it.
			response = new MicroCommunityListResponse();
			loading = true;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String requestString = "http://api.example/plugin.php?id=shake:api_host_liaoliao_list";

			String param = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(CompereTieListActivity.this) + "&page="
					+ page + "&fid=" + forumId + "&op=listthread";

			// The query string is sent along with the base request by WapiUtil.postQuery, and the
			// JSON reply is copied into this task's response.
			String json = WapiUtil.postQuery(requestString, param);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			loading = false;
			swipeRefreshLayout.setRefreshing(false);
			// A page that failed is asked for again on the next scroll.
			if (!"ok".equals(response.status)) {
				page--;
			}

			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// info.num is read as the page count: with num 3 and page 3 the footer is
					// removed, so the scroll listener stops loading.
					if (response.info != null && page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					threads.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					// An ok reply with no rows also ends paging by removing the footer.
					listView.removeFooterView(footerView);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CompereTieListActivity.this, response.message);
			}
		}
	}

	/**
	 * Replaces the whole list with page 1 behind a blocking dialog; used by pull-to-refresh and
	 * after a post succeeds.
	 */
	class ThreadListRefreshTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		MicroCommunityListResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(CompereTieListActivity.this);
			progressDialog.show();
			response = new MicroCommunityListResponse();
			// page is reset here too because the onActivityResult path does not go through
			// onRefresh.
			page = 1;
			loading = true;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String requestString = "http://api.example/plugin.php?id=shake:api_host_liaoliao_list";

			String param = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(CompereTieListActivity.this) + "&page="
					+ page + "&fid=" + forumId + "&op=listthread";

			String json = WapiUtil.postQuery(requestString, param);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			progressDialog.dismiss();
			swipeRefreshLayout.setRefreshing(false);
			loading = false;
			// A new list and adapter are built before the reply is checked, so the old rows vanish
			// even when the request fails.
			threads = new ArrayList<MicroCommunityListData>();
			adapter = new ThreadListAdapter();
			// Removing then re-adding leaves exactly one footer whether or not an earlier load had
			// removed it; removeFooterView just returns false when the footer is absent.
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
			listView.setAdapter(adapter);
			if (!"ok".equals(response.status)) {
				page--;
			}

			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					if (response.info != null && page >= response.info.num) {
						listView.removeFooterView(footerView); 
					}
					threads.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CompereTieListActivity.this, response.message);
			}
		}
	}

	public class ThreadListAdapter extends BaseAdapter {
		public ThreadListAdapter() {

		}

		@Override
		public int getCount() {
			// A null list counts as empty so the adapter can be asked for rows before threads is
			// set.
			return threads == null ? 0 : threads.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row; the click listener reads threads directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so the layout is inflated
			// and looked up only for new rows.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(CompereTieListActivity.this)
						.inflate(R.layout.microcommunitylist_list_item, null);
				viewHolder.titleText = (TextView) view
						.findViewById(R.id.textViewTitle);
				viewHolder.nameText = (TextView) view
						.findViewById(R.id.textViewName);
				viewHolder.timeText = (TextView) view
						.findViewById(R.id.textViewTime);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.titleText.setText(threads.get(position).title);
			// Falls back to the username when a thread has no nickname.
			if (threads.get(position).nickname != null) {
				viewHolder.nameText.setText(threads.get(position).nickname);
			} else {
				viewHolder.nameText.setText(threads.get(position).username);
			}
			viewHolder.timeText.setText(threads.get(position).dateline);

			return view;
		}

		/**
		 * Caches the row's three text views so getView need not search the layout again on each
		 * bind.
		 */
		public class ViewHolder {
			public TextView titleText;
			public TextView nameText;
			public TextView timeText;
		}
	}
}
