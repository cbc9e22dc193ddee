/*
 * Lists the works in one show, newest or hottest according to the "listtype" extra, and loads more
 * pages as the user scrolls to the end. LoadDataTask fetches page 1 with a progress dialog; the
 * scroll listener advances page and starts LoadMoreTask. Both tasks replace the shared response
 * field and end in show(), which appends rows and drops the footer on the last page. The scroll
 * listener reads response to learn the page count, and tapping a row opens MyShowDetailActivity
 * with that work's tid.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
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

/**
 * 麦秀作品列表：一个秀场的作品（extras: title, id 秀场, listtype 0 最新 / 1 最热），滚到底加载更多
 */
public class MyShowListActivity extends SwipeBackActivity implements View.OnClickListener {
	String showId;
	/**
	 * 0 or 1 from the extra, sent as listtype; it is 0 when the extra is absent.
	 */
	int listType;
	Button leftButton;
	TextView titleView;
	ListView listView;
	View footerView;
	MicroCommunityListResponse response;
	List<MicroCommunityListData> items;
	WorkAdapter adapter;
	/**
	 * Stops a second load from starting while one runs; set before each task starts and cleared in
	 * show().
	 */
	boolean loading;
	/**
	 * 1-based page number read by load() when each task runs.
	 */
	int page;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyShowListActivity.this, MyShowDetailActivity.class);
			// The list has no header, so position indexes items directly; the footer is not
			// selectable and so gives no click.
			intent.putExtra("tid", items.get(position).tid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the last row (the footer while it is there) is
			// visible, scrolling has stopped, no load runs and page is below info.num; with num 3,
			// loads go from page 1 to 2 and 2 to 3, then stop.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !loading
					&& response != null && response.info != null && page < response.info.num) {
				// page and loading change on the UI thread before the task starts, so load() sends
				// the new page and a second idle event cannot start the same page twice.
				page++;
				loading = true;
				new LoadMoreTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist);
		showId = getIntent().getStringExtra("id");
		listType = getIntent().getIntExtra("listtype", 0);
		page = 1;
		items = new ArrayList<MicroCommunityListData>();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(getIntent().getStringExtra("title"));
		// Disables the swipe_refresh view, so this screen only pages forward.
		findViewById(R.id.swipe_refresh).setEnabled(false);
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new WorkAdapter();
		listView = (ListView) findViewById(R.id.listView);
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
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private String load() {
		String url = "http://city.example/plugin.php?id=cutv_shake:api_get_myshows";
		// fid is the show id from the "id" extra.
		String query = "&source=yaoyiyao&action=list&cflag=" + UserSession.getCflag(this) + "&fid=" + showId
				+ "&listtype=" + listType + "&page=" + page;
		return WapiUtil.postQuery(url, query);
	}

	private void show() {
		// Cleared first, so a failed load still lets scrolling retry.
		loading = false;
		if (response != null && "ok".equals(response.status)) {
			if (response.data != null && response.data.length > 0) {
				// info.num is the last page: with num 2, page 2 removes the footer but its rows
				// are still appended.
				if (response.info != null && page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
				items.addAll(Arrays.asList(response.data));
				adapter.notifyDataSetChanged();
			} else {
				listView.removeFooterView(footerView);
			}
		} else if (response != null && "no".equals(response.status)) {
			ToastUtil.showToast(this, response.message);
		}
	}

	/** 加载第一页 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MyShowListActivity.this);
			progressDialog.show();
			loading = true;
			response = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WapiUtil.jsonToObject(response, load());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			show();
		}
	}

	/** 加载下一页 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// A fresh response for each page; while the request runs, info is null, so the scroll
			// listener starts no other load.
			response = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WapiUtil.jsonToObject(response, load());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			show();
		}
	}

	public class WorkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(MyShowListActivity.this).inflate(R.layout.microcommunitylist_list_item, null);
			}
			MicroCommunityListData item = items.get(position);
			((TextView) view.findViewById(R.id.textViewTitle)).setText(item.title);
			((TextView) view.findViewById(R.id.textViewName)).setText(item.nickname != null ? item.nickname : item.username);
			((TextView) view.findViewById(R.id.textViewTime)).setText(item.dateline);
			return view;
		}
	}
}
