/*
 * Lists the signed-in user's point records page by page in a ListView with a loading footer.
 * onCreate builds the views and starts the first LoadMoreTask; later loads are driven by
 * MyScoreRecordScrollListener, which receives this activity. Each finished task appends the page's
 * records to records and notifies RecordAdapter, and removes the footer once the server reports
 * the last page or an empty page.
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
import com.belvenix.response.MyScoreRecordResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** The points I was given and spent, newest first, page by page. */
public class MyScoreRecordActivity extends SwipeBackActivity implements View.OnClickListener {
	TextView titleView;
	Button backButton;

	ListView listView;
	RecordAdapter adapter;
	View footerView;
	/**
	 * Cleared when each load finishes, whatever its outcome, so another load may start.
	 */
	boolean loading;
	/**
	 * 1-based page number sent with each request; initView starts it at 1.
	 */
	int page;

	/**
	 * Replaced with a fresh object before each request, so fields from an earlier page cannot
	 * carry into the next parse.
	 */
	MyScoreRecordResponse response;
	List<MyScoreRecordResponse.ScoreRecord> records;

	public void initView() {
		page = 1;
		loading = false;
		records = new ArrayList<MyScoreRecordResponse.ScoreRecord>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myscorerecord);

		// The footer is added before setAdapter and is not selectable; it is removed once the last
		// page is reached.
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new RecordAdapter();
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new MyScoreRecordScrollListener(this));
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
			response = new MyScoreRecordResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String q = "&source=yaoyiyao"
					+ "&cflag=" + UserSession.getCflag(MyScoreRecordActivity.this)
					+ "&page=" + page + "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid=" + Integer.toString(UserSession.getUid(MyScoreRecordActivity.this));
			// time_str carries the current time in milliseconds, so no two request queries are the
			// same.
			String data = WapiUtil.postQuery("http://api.example/plugin.php?id=cutv_shake:api_get_score_record", q);
			WapiUtil.jsonToObject(response, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null && response.data.length > 0) {
					// info.num is compared with page as the page count: on page 3 of 3 the footer
					// goes, yet that page's records are still appended; a missing info also counts
					// as the last page.
					if (response.info == null || page >= response.info.num) {
						listView.removeFooterView(footerView);
					}
					records.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				} else {
					// An "ok" response with no records ends paging by removing the footer.
					listView.removeFooterView(footerView);
				}
			} else if (response != null && "no".equals(response.status)) {
				// A status other than "ok" or "no" shows nothing.
				ToastUtil.showToast(MyScoreRecordActivity.this, response.message);
			}
		}
	}

	public class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyScoreRecordActivity.this).inflate(R.layout.myscorerecord_list_item, null);
			}
			MyScoreRecordResponse.ScoreRecord record = records.get(position);
			((TextView) convertView.findViewById(R.id.textViewName)).setText(record.note);
			((TextView) convertView.findViewById(R.id.textViewTime)).setText(record.dateline);
			((TextView) convertView.findViewById(R.id.textViewScore)).setText((record.score > 0 ? "+" : "") + record.score);
			return convertView;
		}
	}
}
