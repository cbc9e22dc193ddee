/*
 * Shows the user's friends a page at a time, each row giving the nickname, or the username when
 * the nickname is null, above the username. onCreate calls initView to reset paging and wire the
 * list, then starts LoadMoreTask for page 1. The task puts a new response in the shared field on
 * the UI thread and fills it from the server in the background. Back on the UI thread it appends
 * the rows to friends and redraws the adapter, removing the footer row once the last page has
 * come.
 */
package com.belvenix.shakeshake;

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
import com.belvenix.response.MyFriendsData;
import com.belvenix.response.MyFriendsResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** My friends, page by page; a row opens the chat with that friend. */
public class MyFriendsActivity extends SwipeBackActivity implements View.OnClickListener {
	TextView titleView;
	Button backButton;

	ListView listView;
	FriendsAdapter adapter;
	View footerView;
	/**
	 * Cleared in onPostExecute after every reply, whatever its status.
	 */
	boolean loading;
	/**
	 * One-based; sent with each request and compared with info.num.
	 */
	int page;

	MyFriendsResponse response;
	List<MyFriendsData> friends;

	/**
	 * Must be called after setContentView, since the list and buttons are looked up in that
	 * layout.
	 */
	public void initView() {
		page = 1;
		loading = false;
		friends = new ArrayList<MyFriendsData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myfriends);

		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new FriendsAdapter();
		// Not selectable, so the footer produces no item clicks.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyFriendsItemClickListener(this));
		listView.setOnScrollListener(new MyFriendsScrollListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysystemmessage);
		initView();
		new LoadMoreTask().execute();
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

	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new empty response for each request, filled by doInBackground and read by
			// onPostExecute.
			response = new MyFriendsResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// time_str carries the current time in milliseconds, so the query text differs on
			// every request.
			String q = "&source=yaoyiyao"
					+ "&cflag=" + UserSession.getCflag(MyFriendsActivity.this)
					+ "&page=" + page + "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid=" + Integer.toString(UserSession.getUid(MyFriendsActivity.this));
			String data = WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_get_my_friends", q);
			WapiUtil.jsonToObject(response, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// A missing info is treated as the last page; otherwise paging stops once page
					// reaches info.num, e.g. page 2 with num 2.
					if (response.info == null || page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					friends.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					// An empty or absent page also ends paging.
					listView.removeFooterView(footerView);
				}
			} else if (response != null && "no".equals(response.status)) {
				// Status "no" only shows the message; the footer stays.
				ToastUtil.showToast(MyFriendsActivity.this, response.message);
			}
		}
	}

	public class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends == null ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the friend.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyFriendsActivity.this).inflate(android.R.layout.simple_list_item_2, null);
			}
			MyFriendsData friend = friends.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(friend.nickname != null ? friend.nickname : friend.fusername);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(friend.fusername);
			return convertView;
		}
	}
}
