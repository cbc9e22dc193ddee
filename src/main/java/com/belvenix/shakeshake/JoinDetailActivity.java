/*
 * Shows one event and lets the user sign up for it. The event id comes from the "id" extra and the
 * picture from "imgurl", which is shown at once without waiting for the server. LoadDataTask
 * fetches the detail with op=detail and fills in the title, text and sign-up count. JoinTask posts
 * op=join and, on an ok reply, runs LoadDataTask again so the count and button reflect the new
 * state. Both requests build their body with query.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.JoinDetailResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** One event (extras id, imgurl): its picture and text, how many signed up, and signing up. */
public class JoinDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	ImageView pictureView;
	TextView nameText;
	TextView contentText;
	TextView numText;
	Button joinButton;

	String joinId;
	JoinDetailResponse response;

	public void initView() {
		joinId = getIntent().getStringExtra("id");
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_joindetail);
		pictureView = (ImageView) findViewById(R.id.imageViewPic);
		new ImageLoader().displayImage(getIntent().getStringExtra("imgurl"), pictureView);
		nameText = (TextView) findViewById(R.id.textViewTitle);
		contentText = (TextView) findViewById(R.id.textViewMessage);
		numText = (TextView) findViewById(R.id.textViewStatus);
		joinButton = (Button) findViewById(R.id.buttonJoin);
		joinButton.setOnClickListener(this);
		// Disabled until the detail arrives, so the user cannot sign up before the joined state is
		// known.
		joinButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.buttonJoin) {
			new JoinTask().execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joindetail);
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
	 * Builds the POST body for both operations from op, the session cflag, the event id, the user
	 * id and the current time in milliseconds, e.g. op=detail for loading and op=join for signing
	 * up.
	 */
	String query(String op) {
		return "&source=yaoyiyao&op=" + op
				+ "&cflag=" + UserSession.getCflag(this)
				+ "&jid=" + joinId
				+ "&uid=" + Integer.toString(UserSession.getUid(this))
				+ "&time_str=" + Long.toString(System.currentTimeMillis());
	}

	class LoadDataTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new JoinDetailResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			WapiUtil.jsonToObject(response, WapiUtil.postQuery("http://portal.example/plugin.php?id=cutv_shake:api_get_join", query("detail")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ("ok".equals(response.status) && response.data != null) {
				nameText.setText(response.data.Title);
				contentText.setText(response.data.Content);
				numText.setText(getString(R.string.join_num, response.data.Num));
				// A Joined value of 1 marks the user as already signed up: the button is then
				// disabled and shows the joined text. Any other value enables it with the join
				// text.
				joinButton.setEnabled(response.data.Joined != 1);
				joinButton.setText(response.data.Joined == 1 ? R.string.joined : R.string.join);
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(JoinDetailActivity.this, response.message);
			}
		}
	}

	class JoinTask extends AsyncTask<Object, Object, ReplyResponse> {

		@Override
		protected ReplyResponse doInBackground(Object... params) {
			ReplyResponse reply = new ReplyResponse();
			WapiUtil.jsonToObject(reply, WapiUtil.postQuery("http://portal.example/plugin.php?id=cutv_shake:api_get_join", query("join")));
			return reply;
		}

		@Override
		protected void onPostExecute(ReplyResponse reply) {
			// Any server message is shown, whether or not the join succeeded.
			if (reply.message != null) {
				ToastUtil.showToast(JoinDetailActivity.this, reply.message);
			}
			// Only an ok reply reloads the detail, and that reload is what updates the count and
			// disables the button.
			if ("ok".equals(reply.status)) {
				new LoadDataTask().execute();
			}
		}
	}
}
