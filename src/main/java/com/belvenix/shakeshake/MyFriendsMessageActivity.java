/*
 * Lists friend requests sent to the user, page by page, and lets each unanswered one be agreed to
 * or refused. LoadMoreTask fetches notices of type friend into the shared response field and
 * appends them to messages; the footer row goes after the last or an empty page. Each row's agree
 * and refuse buttons carry the row position as their tag, and their listeners start ActionTask or
 * RefuseTask with it. That task posts the choice and, on success, rewrites the message's status so
 * the next bind hides the buttons and shows the outcome.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyMessageData;
import com.belvenix.response.MyMessageResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Friend requests sent to me, page by page; each unanswered one can be agreed to or refused. */
public class MyFriendsMessageActivity extends SwipeBackActivity implements
		View.OnClickListener {
	TextView titleView;
	Button backButton;

	ListView listView;
	MessageAdapter adapter;
	View footerView;
	/**
	 * Cleared in onPostExecute after each page reply.
	 */
	boolean loading;
	/**
	 * One-based page sent with each request and compared with info.num.
	 */
	int page;

	MyMessageResponse response;
	/**
	 * Rows in load order; ActionTask reads and updates entries here by position.
	 */
	List<MyMessageData> messages;

	public void initView() {
		page = 1;
		loading = false;
		messages = new ArrayList<MyMessageData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myfriendsmessage);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageAdapter();
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		// No item click listener is set: rows act only through their two buttons.
		listView.setOnScrollListener(new MyFriendsMessageScrollListener(this));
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
			// A fresh response for each request, written in the background and read in
			// onPostExecute.
			response = new MyMessageResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// type=friend selects friend requests; time_str is the current time in milliseconds.
			String q = "&source=yaoyiyao&type=friend"
					+ "&cflag=" + UserSession.getCflag(MyFriendsMessageActivity.this)
					+ "&page=" + page + "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid=" + Integer.toString(UserSession.getUid(MyFriendsMessageActivity.this));
			String data = WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_get_my_notice_detail_v2", q);
			WapiUtil.jsonToObject(response, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// Paging ends when info is missing or page has reached info.num, e.g. page 3
					// with num 3; an empty page also ends it.
					if (response.info == null || page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					messages.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(MyFriendsMessageActivity.this, response.message);
			}
		}
	}

	/** Agrees to the request of the row given. */
	class ActionTask extends AsyncTask<Integer, Void, ReplyResponse> {
		/**
		 * "agree" unless a subclass constructor replaces it; RefuseTask's constructor runs after
		 * this initializer and sets "refuse".
		 */
		String op = "agree";
		/**
		 * Saved in doInBackground so onPostExecute updates the same row.
		 */
		int position;

		@Override
		protected ReplyResponse doInBackground(Integer... params) {
			// params[0] is the row position taken from the button tag; it indexes messages on the
			// background thread.
			position = params[0];
			ReplyResponse reply = new ReplyResponse();
			String q = "&source=yaoyiyao&op=" + op
					+ "&cflag=" + UserSession.getCflag(MyFriendsMessageActivity.this)
					+ "&fuid=" + messages.get(position).fuid
					+ "&uid=" + Integer.toString(UserSession.getUid(MyFriendsMessageActivity.this));
			WapiUtil.jsonToObject(reply, WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_reply_friend", q));
			return reply;
		}

		@Override
		protected void onPostExecute(ReplyResponse reply) {
			// Only on "ok" is the local status changed, to "1" after agree and "2" after refuse;
			// the redraw then hides that row's buttons.
			if ("ok".equals(reply.status)) {
				messages.get(position).status = "agree".equals(op) ? "1" : "2";
				adapter.notifyDataSetChanged();
			}
			// The server's message is shown whenever present, success or not.
			if (reply.message != null) {
				ToastUtil.showToast(MyFriendsMessageActivity.this, reply.message);
			}
		}
	}

	/** Refuses the request of the row given. */
	class RefuseTask extends ActionTask {
		/**
		 * Runs after ActionTask's field initializer, so op ends as "refuse" and a successful reply
		 * records status "2".
		 */
		RefuseTask() {
			op = "refuse";
		}
	}

	public class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(MyFriendsMessageActivity.this)
						.inflate(R.layout.mymessage_list_item, null);
				// Views are looked up once per inflated row and kept in the holder stored as its
				// tag.
				holder.acceptLayout = (RelativeLayout) contentView.findViewById(R.id.rl_accept);
				holder.messageText = (TextView) contentView.findViewById(R.id.textViewMessage);
				holder.timeText = (TextView) contentView.findViewById(R.id.textViewTime);
				holder.nameText = (TextView) contentView.findViewById(R.id.textViewName);
				holder.rejectButton = (Button) contentView.findViewById(R.id.buttonReject);
				holder.agreeButton = (Button) contentView.findViewById(R.id.buttonAgree);
				holder.statusText = (TextView) contentView.findViewById(R.id.textViewStatus);
				// Listeners are attached only at inflation; the row they act on comes from the
				// tags set on each bind.
				holder.agreeButton.setOnClickListener(new MyFriendsMessageAgreeClickListener(MyFriendsMessageActivity.this));
				holder.rejectButton.setOnClickListener(new MyFriendsMessageRefuseClickListener(MyFriendsMessageActivity.this));
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			MyMessageData message = messages.get(position);
			holder.acceptLayout.setVisibility(View.VISIBLE);
			holder.timeText.setText(message.dateline);
			holder.messageText.setText(message.note);
			holder.nameText.setText(message.username);
			// Positions are re-tagged on every bind because a recycled row still holds its
			// previous position.
			holder.agreeButton.setTag(Integer.valueOf(position));
			holder.rejectButton.setTag(Integer.valueOf(position));
			// Status "0" means unanswered: both buttons shown, status text hidden.
			boolean open = "0".equals(message.status);
			holder.agreeButton.setVisibility(open ? View.VISIBLE : View.GONE);
			holder.rejectButton.setVisibility(open ? View.VISIBLE : View.GONE);
			holder.statusText.setVisibility(open ? View.GONE : View.VISIBLE);
			// Any status other than "1", such as "2", shows the refused text; for open rows the
			// text is set but hidden.
			holder.statusText.setText("1".equals(message.status) ? R.string.agreed : R.string.refused);
			return contentView;
		}

		public class ViewHolder {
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
