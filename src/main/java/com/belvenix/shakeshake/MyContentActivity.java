/*
 * Shows the current user's own community threads in a list, a page at a time. onCreate builds the
 * views through initView and starts LoadDataTask for the first page under a loading dialog.
 * LoadMoreTask loads a further page the same way, without a dialog. Both tasks share the response
 * field: each replaces it with an empty object on the UI thread and fills it from the server's
 * JSON in the background. Each then calls show, which appends the page to items and redraws the
 * adapter, dropping the footer row after the last page or an empty one.
 */
package com.belvenix.shakeshake;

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
 * 我的帖子：当前用户发过的微社区帖子，滚到底加载更多，点击查看帖子和回复
 */
public class MyContentActivity extends SwipeBackActivity implements View.OnClickListener {
	Button leftButton;
	TextView titleView;
	ListView listView;
	View footerView;
	/**
	 * Shared by both load tasks and read by show; a new empty object is put here before each
	 * request, so show reads only the latest reply.
	 */
	MicroCommunityListResponse response;
	/**
	 * Every page loaded so far, in arrival order; the adapter reads its rows straight from this
	 * list.
	 */
	List<MicroCommunityListData> items;
	ContentAdapter adapter;
	/**
	 * Set false by show after each reply, whatever its status.
	 */
	boolean loading;
	/**
	 * One-based page number sent with each request and compared with info.num to decide when the
	 * footer goes.
	 */
	int page;

	/**
	 * Must run after setContentView, since every findViewById here looks in that layout; it also
	 * resets paging to page 1 with an empty list.
	 */
	public void initView() {
		page = 1;
		loading = false;
		items = new ArrayList<MicroCommunityListData>();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_mycontent);
		// The layout's pull-to-refresh view is turned off, so this screen loads only by paging.
		findViewById(R.id.swipe_refresh).setEnabled(false);

		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new ContentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter and marked not selectable, so the loading row takes no item
		// clicks.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyContentItemClickListener(this));
		listView.setOnScrollListener(new MyContentScrollListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist);
		initView();
		// Page is still 1 from initView here.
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

	/**
	 * Runs on the background thread from doInBackground and returns the raw JSON text; page 2, for
	 * example, makes the query end in "&page=2".
	 */
	private String load() {
		String url = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_list";
		String query = "&source=yaoyiyao&op=mythread&cflag=" + UserSession.getCflag(this)
				+ "&uid=" + UserSession.getUid(this) + "&page=" + page;
		return WapiUtil.postQuery(url, query);
	}

	/**
	 * Runs on the UI thread. Status "ok" with rows appends them, first removing the footer if info
	 * is present and page has reached info.num (e.g. page 3 with num 3); an empty page also
	 * removes it. Status "no" shows the server's message, and any other status changes nothing, so
	 * the footer stays.
	 */
	private void show() {
		loading = false;
		if (response != null && "ok".equals(response.status)) {
			if (response.data != null && response.data.length > 0) {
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
			progressDialog = LoadingDialogs.create(MyContentActivity.this);
			progressDialog.show();
			// The empty response must exist before the background step fills it.
			response = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WapiUtil.jsonToObject(response, load());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before show, so the dialog closes even when show only shows a toast.
			progressDialog.dismiss();
			show();
		}
	}

	/** 加载下一页 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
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

	/**
	 * Binds title, time and the nickname, falling back to username when the nickname is null.
	 */
	public class ContentAdapter extends BaseAdapter {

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
				view = LayoutInflater.from(MyContentActivity.this).inflate(
						R.layout.microcommunitylist_list_item, null);
			}
			MicroCommunityListData item = items.get(position);
			((TextView) view.findViewById(R.id.textViewTitle)).setText(item.title);
			((TextView) view.findViewById(R.id.textViewName)).setText(item.nickname != null ? item.nickname : item.username);
			((TextView) view.findViewById(R.id.textViewTime)).setText(item.dateline);
			return view;
		}
	}
}
