/*
 * Lists the signed-in user's reports and opens a tapped one in MyUGCDetailActivity. onCreate lays
 * out the screen, and initView reads the "type" extra and wires the back button, list and adapter.
 * LoadDataTask then posts one request in the background while a loading dialog is shown. Its
 * onPostExecute stores the reply in the shared response field and notifies the adapter, which
 * reads response directly, so the list stays empty until the task ends. Type 1 picks one request
 * address and any other value picks the other; the type is also passed on to the detail screen.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MyUGCListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

// 我的报料：type为1时列出反诈骗报料，否则列出新闻报料
public class MyUGCListActivity extends SwipeBackActivity implements View.OnClickListener {
	Button leftButton;
	TextView titleView;
	ListView listView;
	/**
	 * Read from the "type" extra, 0 when absent; it chooses the address in LoadDataTask and is
	 * forwarded to the detail screen.
	 */
	int type;
	/**
	 * Null until LoadDataTask finishes; the adapter and the item click handler both index its data
	 * array.
	 */
	MyUGCListResponse response;
	MyUGCListAdapter adapter;

	public void initView() {
		type = getIntent().getIntExtra("type", 0);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myugc);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyUGCListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyUGCListActivity.this, MyUGCDetailActivity.class);
				intent.putExtra("type", type);
				// Row position equals the data index because the adapter lays rows out in array
				// order; tid and fid identify the report for the detail screen.
				intent.putExtra("tid", response.data[position].tid);
				intent.putExtra("fid", response.data[position].fid);
				startActivity(intent);
			}
		});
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
		setContentView(R.layout.activity_myugc_list);
		initView();
		// Started after initView so that the adapter already exists when onPostExecute notifies
		// it.
		new LoadDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls ToastUtil.cancelToast so a toast from this screen, such as a load message, does
		// not outlive it.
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

	class MyUGCListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows before the load finishes or when the reply has no data: a null response
			// gives 0, and data with 3 entries gives 3.
			return response == null || response.data == null ? 0 : response.data.length;
		}

		@Override
		public Object getItem(int position) {
			return response.data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when there is no row to reuse; a recycled row just has its two
				// texts replaced.
				convertView = LayoutInflater.from(MyUGCListActivity.this).inflate(R.layout.myugc_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.textViewContent)).setText(response.data[position].content);
			((TextView) convertView.findViewById(R.id.textViewTime)).setText(response.data[position].dateline);
			return convertView;
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, MyUGCListResponse> {
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(MyUGCListActivity.this);
			progressDialog.show();
		}

		@Override
		protected MyUGCListResponse doInBackground(Void... params) {
			String url = type == 1 ? "http://api.example/plugin.php?id=cutv_shake:api_get_anti_fraud_list"
					: "http://api.example/plugin.php?id=cutv_shake:api_get_ugc_list";
			StringBuffer sb = new StringBuffer();
			sb.append("&source=yaoyiyao");
			sb.append("&cflag=" + UserSession.getCflag(MyUGCListActivity.this));
			sb.append("&uid=" + UserSession.getUid(MyUGCListActivity.this));
			// Only the first page is requested; nothing here loads later pages.
			sb.append("&page=1");
			MyUGCListResponse result = new MyUGCListResponse();
			WapiUtil.jsonToObject(result, WapiUtil.postQuery(url, sb.toString()));
			return result;
		}

		@Override
		protected void onPostExecute(MyUGCListResponse result) {
			progressDialog.dismiss();
			// Stored even when status is "no", so the adapter then shows whatever data that reply
			// carries, possibly none.
			response = result;
			adapter.notifyDataSetChanged();
			// With the constant first, a null status does not throw.
			if ("no".equals(result.status)) {
				ToastUtil.showToast(MyUGCListActivity.this, result.message);
			}
		}
	}
}
