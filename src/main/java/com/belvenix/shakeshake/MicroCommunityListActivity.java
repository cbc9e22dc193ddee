/*
 * Lists the threads of one forum, whose id and title arrive as the "id" and "title" extras.
 * LoadTask fetches page 1 on entry, and LoadMoreTask fetches whatever page the page field holds.
 * Both write the shared response field and pass it to show, which fills items for ThreadAdapter.
 * The loading flag keeps loads from overlapping: onRefresh and LoadTask set it, and show clears
 * it. Pull-to-refresh and a successful post each schedule a MicroCommunityListLoadRunnable.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 微社区帖子列表：一个版块的帖子，下拉刷新，滚到底加载更多，右上角发帖
 */
public class MicroCommunityListActivity extends SwipeBackActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	String forumId;
	SwipeRefreshLayout swipeRefreshLayout;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	View footerView;
	MicroCommunityListResponse response;
	List<MicroCommunityListData> items;
	ThreadAdapter adapter;
	boolean loading;
	/**
	 * 1-based page the next request sends; LoadTask resets it to 1, and show compares it with
	 * info.num to decide when the footer goes.
	 */
	int page;

	public void initView() {
		forumId = getIntent().getStringExtra("id");
		page = 1;
		loading = false;
		items = new ArrayList<MicroCommunityListData>();

		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("");
		rightButton.setBackgroundResource(R.drawable.comment_btn);
		rightButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(getIntent().getStringExtra("title"));

		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new ThreadAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter, because older ListView versions refuse footers once an adapter
		// is set.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MicroCommunityListItemClickListener(this));
		listView.setOnScrollListener(new MicroCommunityListScrollListener(this));

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist);
		initView();
		new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			// A negative uid means no one is logged in, so the user goes to the login screen
			// instead of the posting screen.
			if (UserSession.getUid(this) < 0) {
				ToastUtil.showToast(this, "请先登录才能发帖！");
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("id", forumId);
				intent.putExtra("type", 0);
				// onActivityResult checks for request code 1; type 0 is sent alongside the forum
				// id.
				startActivityForResult(intent, 1);
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 finishing with RESULT_OK and a "status" extra of "ok" posts the load
		// runnable; a cancelled or failed post changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null
				&& "ok".equals(data.getStringExtra("status"))) {
			listView.post(new MicroCommunityListLoadRunnable(this));
		}
	}

	@Override
	public void onRefresh() {
		// If a load is already in flight, the pull gesture just stops the spinner. Otherwise
		// loading is claimed at once and the runnable is posted after a 300 ms delay.
		if (!loading) {
			loading = true;
			listView.postDelayed(new MicroCommunityListLoadRunnable(this), 300);
		} else {
			swipeRefreshLayout.setRefreshing(false);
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

	private String query() {
		try {
			// String.valueOf turns a null forum id into the text "null" before encoding, so encode
			// never receives null.
			return "&source=yaoyiyao&op=listthread&cflag="
					+ UserSession.getCflag(this) + "&page=" + page + "&fid="
					+ URLEncoder.encode(String.valueOf(forumId), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch should not run; if it did,
			// the request would be sent with an empty body.
			return "";
		}
	}

	/** Shows one page's threads; the footer goes once the last page is in. */
	private void show(boolean reset) {
		// Runs after every finished load, so loading and the refresh spinner are cleared even when
		// the reply is an error.
		loading = false;
		swipeRefreshLayout.setRefreshing(false);
		if (response != null && "ok".equals(response.status)) {
			// A reset drops all rows, then removes and re-adds the footer, leaving exactly one
			// footer even if an earlier last page had removed it.
			if (reset) {
				items.clear();
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
			}
			if (response.data != null && response.data.length > 0) {
				// On the last page the footer is removed, e.g. page 2 when info.num is 2; that
				// page's rows are still added.
				if (response.info != null && page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
				items.addAll(Arrays.asList(response.data));
			} else {
				listView.removeFooterView(footerView);
			}
			adapter.notifyDataSetChanged();
		} else if (response != null && "no".equals(response.status)) {
			ToastUtil.showToast(this, response.message);
		}
	}

	/** 加载第一页（进入、下拉刷新、发帖之后） */
	class LoadTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MicroCommunityListActivity.this);
			progressDialog.show();
			// page and loading are set here on the UI thread before doInBackground builds the
			// query, so the request always asks for page 1.
			page = 1;
			loading = true;
			response = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_list";
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, query()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			show(true);
		}
	}

	/** 加载下一页 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Unlike LoadTask, this leaves page alone, so whoever starts it must already have
			// advanced page.
			response = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_list";
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, query()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			show(false);
		}
	}

	public class ThreadAdapter extends BaseAdapter {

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
				view = LayoutInflater.from(MicroCommunityListActivity.this).inflate(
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
