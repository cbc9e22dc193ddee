/*
 * Lists the coupons the user has exchanged points for, a page at a time, each row with picture,
 * name, time and a menu button. onCreate sets up the list and starts LoadMoreTask for page 1. Each
 * task keeps its reply in its own pageResponse and copies it into the response field only when the
 * status is "ok". Rows are appended to records and the adapter redrawn; the footer row is taken
 * off after the last page or an error reply.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyCouponRecordResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The coupons the user has exchanged points for; a row's button shows the coupon's code.
 */
public class MyCouponRecordActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	ListView listView;
	View footerView;
	MyCouponRecordResponse response;
	List<MyCouponRecordResponse.Record> records;
	RecordAdapter adapter;
	int page;
	/**
	 * Starts true in onCreate because the first page is requested at once; the task's
	 * onPostExecute clears it.
	 */
	boolean loading;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycouponrecord);
		page = 1;
		loading = true;
		records = new ArrayList<MyCouponRecordResponse.Record>();
		imageLoader = new ImageLoader();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_mycouponrecord);
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new RecordAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter and not selectable, so the footer sits under the rows without
		// taking item clicks.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyCouponRecordItemClickListener(this));
		listView.setOnScrollListener(new MyCouponRecordScrollListener(this));
		new LoadMoreTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	// Loads the current page and appends it.
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A reply kept per task, so a failed page does not overwrite the last good response.
		 */
		MyCouponRecordResponse pageResponse;

		@Override
		protected void onPreExecute() {
			pageResponse = new MyCouponRecordResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and reads page when the request is built; page 2 ends the
			// query with "&page=2".
			String json = WapiUtil.postQuery("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
					"&action=mycoupons&cflag=" + UserSession.getCflag(MyCouponRecordActivity.this)
							+ "&uid=" + UserSession.getUserId(MyCouponRecordActivity.this) + "&page=" + page);
			WapiUtil.jsonToObject(pageResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			// On "ok", rows are appended only when data is non-empty, and the footer goes when
			// data is null or page has reached info.num, e.g. page 4 with num 4.
			if ("ok".equals(pageResponse.status)) {
				response = pageResponse;
				if (response.data != null && response.data.length > 0) {
					records.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}
				if (response.data == null || page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
			} else if ("no".equals(pageResponse.status)) {
				listView.removeFooterView(footerView);
				ToastUtil.showToast(MyCouponRecordActivity.this, pageResponse.message);
			}
		}
	}

	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCouponRecordActivity.this).inflate(R.layout.mycouponrecord_list_item, null);
				// The menu listener is set only when a row is first inflated; the button's tag is
				// refreshed on every bind.
				convertView.findViewById(R.id.buttonMenu).setOnClickListener(new MyCouponRecordMenuClickListener(MyCouponRecordActivity.this));
			}
			MyCouponRecordResponse.Record record = records.get(position);
			imageLoader.displayImage(record.imgurl, (ImageView) convertView.findViewById(R.id.imageViewpic));
			((TextView) convertView.findViewById(R.id.textViewName)).setText(record.name);
			((TextView) convertView.findViewById(R.id.textViewTime)).setText(record.dateline);
			// A recycled row carries the previous coupon's code until this line, so the tag is set
			// on every call for the menu to act on this row's code.
			convertView.findViewById(R.id.buttonMenu).setTag(record.code);
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}
}
