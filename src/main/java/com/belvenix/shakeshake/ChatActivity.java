/*
 * Shows the conversation with one friend as plain text lines and sends new messages. onCreate
 * builds the views from the intent's title and fid, then LoadDataTask fetches the list with
 * op=list and rebuilds lines. SendTask posts op=send plus the message; on success it clears the
 * input and starts a new LoadDataTask, so the whole list is fetched again. Both tasks build their
 * common parameters through query().
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.ChatResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** The messages between me and one friend (extras title, fid), and sending one. */
public class ChatActivity extends SwipeBackActivity implements View.OnClickListener {
	TextView titleView;
	Button backButton;
	Button sendButton;
	EditText contentText;
	ListView listView;
	ArrayAdapter<String> adapter;
	/**
	 * Backs the ArrayAdapter directly, so changing it and calling notifyDataSetChanged is how the
	 * list is redrawn.
	 */
	List<String> lines;

	String title;
	String friendId;
	ChatResponse response;

	public void initView() {
		title = getIntent().getStringExtra("title");
		friendId = getIntent().getStringExtra("fid");
		lines = new ArrayList<String>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		listView.setAdapter(adapter);
		contentText = (EditText) findViewById(R.id.editTextContent);
		sendButton = (Button) findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.buttonSend) {
			String content = contentText.getText().toString().trim();
			if (content.length() == 0) {
				ToastUtil.showToast(this, R.string.enterreply);
				return;
			}
			new SendTask().execute(content);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		new LoadDataTask().execute();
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
	 * Builds the parameters both tasks share, with a leading "&" so callers can append more. E.g.
	 * op "list" gives "&source=yaoyiyao&op=list&cflag=…&fuid=…&uid=…&time_str=…". SendTask adds
	 * "&message=…" after it.
	 */
	String query(String op) {
		return "&source=yaoyiyao&op=" + op
				+ "&cflag=" + UserSession.getCflag(this)
				+ "&fuid=" + encodeParam(friendId)
				+ "&uid=" + Integer.toString(UserSession.getUid(this))
				+ "&time_str=" + Long.toString(System.currentTimeMillis());
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is a charset
	 * every Java platform must support, so the empty-string fallback is not reached in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	class LoadDataTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each load gets its own response object, which doInBackground fills and onPostExecute
			// reads.
			response = new ChatResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			WapiUtil.jsonToObject(response, WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_chat", query("list")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ("ok".equals(response.status)) {
				// Cleared before refilling, so each load replaces the whole conversation instead
				// of appending to it.
				lines.clear();
				String me = Integer.toString(UserSession.getUid(ChatActivity.this));
				// The null check on data means an "ok" reply without messages just leaves the list
				// empty.
				for (int i = 0; response.data != null && i < response.data.length; i++) {
					ChatResponse.ChatData line = response.data[i];
					// A message whose uid equals the signed-in uid is labelled with R.string.me,
					// any other with the friend's title; e.g. with uid 42, a line from uid "42"
					// reads "<me text>: hello".
					lines.add((me.equals(line.uid) ? getString(R.string.me) : title) + ": " + line.content);
				}
				adapter.notifyDataSetChanged();
				// Scrolls so the newest message, the last line, is in view.
				listView.setSelection(lines.size() - 1);
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(ChatActivity.this, response.message);
			}
		}
	}

	class SendTask extends AsyncTask<String, Object, ReplyResponse> {

		@Override
		protected ReplyResponse doInBackground(String... params) {
			// The reply is a local object returned to onPostExecute rather than stored in the
			// shared response field, so a send never overwrites what a load is filling.
			ReplyResponse reply = new ReplyResponse();
			WapiUtil.jsonToObject(reply, WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_chat", query("send") + "&message=" + encodeParam(params[0])));
			return reply;
		}

		@Override
		protected void onPostExecute(ReplyResponse reply) {
			if ("ok".equals(reply.status)) {
				contentText.setText("");
				// On success the list is fetched again from the server instead of adding the sent
				// text locally, so it shows what the server stored.
				new LoadDataTask().execute();
			} else if ("no".equals(reply.status)) {
				ToastUtil.showToast(ChatActivity.this, reply.message);
			}
		}
	}
}
