/*
 * Shows a paged list of the signed-in user's system notices. onCreate builds the views and starts
 * the first LoadMessagesTask. An idle scroll that reaches the bottom increments page and starts
 * another task. Each task posts the request off the UI thread, then appends the parsed entries to
 * messages and refreshes MessageAdapter. Paging is gated by two things: the loading flag, which
 * blocks overlapping requests, and the footer view, which is removed once the server reports the
 * last page or returns nothing, so no further loads start.
 */
package com.belvenix.shakeshake;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyMessageData;
import com.belvenix.response.MyMessageResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.WapiUtil;
import com.belvenix.util.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MySystemMessageActivity extends SwipeBackActivity implements
		View.OnClickListener {
	TextView titleView;
	Button backButton;

	ListView listView;
	MessageAdapter adapter;
	View footerView;
	/**
	 * Set to true by the scroll trigger and reset in showMessages, so only one page request is in
	 * flight at a time.
	 */
	boolean loading;
	/**
	 * 1-based page number, incremented before each follow-up task and read on the background
	 * thread when the query is built.
	 */
	int page;

	/**
	 * Replaced in onPreExecute for every task, so showMessages always reads the reply of the task
	 * that just finished.
	 */
	MyMessageResponse response;
	List<MyMessageData> messages;

	public void initView() {
		page = 1;
		loading = false;
		messages = new ArrayList<MyMessageData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_mysystemmessage);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageAdapter();
		// Added before setAdapter, which older platform versions require for footers; passing
		// false makes the footer row not selectable.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysystemmessage);
		initView();
		new LoadMessagesTask().execute();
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

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the footer row, so with 20 messages plus the footer the count
				// is 21 and the check passes when position 20 is visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// the footer goes once the last page is in
					if (!loading && listView.getFooterViewsCount() > 0) {
						// The flag is raised before the task starts, so another idle event
						// arriving before the reply cannot queue a second request.
						loading = true;
						page += 1;
						new LoadMessagesTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	class LoadMessagesTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new MyMessageResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Only type=system notices are requested; time_str is the current epoch milliseconds
			// and uid comes from the stored session.
			String q = "&source=yaoyiyao&type=system"
					+ "&cflag=" + UserSession.getCflag(MySystemMessageActivity.this)
					+ "&page=" + page + "&time_str=" + Long.toString(System.currentTimeMillis())  + "&uid=" + Integer.toString(UserSession.getUid(MySystemMessageActivity.this));
			String data = WapiUtil.postHtml("http://api.example/plugin.php?id=cutv_shake:api_get_my_notice_detail_v2", q);
			// Parses the JSON reply into the response object that onPreExecute created.
			WapiUtil.jsonToObject(response, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showMessages(result);
		}

		protected void showMessages(Void params) {
			// Cleared whatever the outcome, so a later idle scroll at the bottom can start another
			// task.
			loading = false;
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					if (response.info != null) {
						// info.num is compared with page as a total page count: on page 3 with num
						// 3 the footer goes and paging stops.
						if (page >= response.info.num) {
							listView.removeFooterView(footerView);
						}
					} else {
						// Without paging info the reply is treated as the only page.
						listView.removeFooterView(footerView);
					}
					messages.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					// An empty page also ends paging.
					listView.removeFooterView(footerView);
				}
			} else if (response != null
					&& "no".equals(response.status)) {
				// Only a "no" status shows the server's message; any other status, or a reply that
				// fails to parse, leaves the list as it is.
				ToastUtil.showToast(MySystemMessageActivity.this, response.message);
			}
		}
	}

	public class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the message; rows read their data straight from
			// messages.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(MySystemMessageActivity.this)
						.inflate(R.layout.mymessage_list_item, null);
				holder.messageLayout = (RelativeLayout) contentView
						.findViewById(R.id.rl_message);
				holder.acceptLayout = (RelativeLayout) contentView
						.findViewById(R.id.rl_accept);
				holder.messageText = (TextView) contentView
						.findViewById(R.id.textViewMessage);
				holder.timeText = (TextView) contentView
						.findViewById(R.id.textViewTime);
				holder.nameText = (TextView) contentView
						.findViewById(R.id.textViewName);
				holder.rejectButton = (Button) contentView.findViewById(R.id.buttonReject);
				holder.agreeButton = (Button) contentView.findViewById(R.id.buttonAgree);
				holder.statusText = (TextView) contentView.findViewById(R.id.textViewStatus);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Recycled rows are reset each time: the message part is shown, the accept part is
			// hidden, and only time and note are filled. The name, status and buttons in the
			// holder are left untouched here.
			holder.messageLayout.setVisibility(View.VISIBLE);
			holder.acceptLayout.setVisibility(View.GONE);
			holder.timeText.setText(messages.get(position).dateline);
			holder.messageText.setText(messages.get(position).note);
			return contentView;
		}

		public class ViewHolder {
			public RelativeLayout messageLayout;
			public RelativeLayout acceptLayout;
			public TextView messageText;
			public TextView timeText;
			public TextView nameText;
			public Button rejectButton;
			public Button agreeButton;
			public TextView statusText;
		}
	}
}
