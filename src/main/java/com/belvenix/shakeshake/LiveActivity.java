/*
 * Shows a one-row list with a single fixed channel entry under a title bar with a back button. On
 * creation it runs a load task that shows a loading dialog, does no background work, and one
 * second after finishing posts a LiveDialogRunnable built from that task. Row taps go to
 * LiveItemClickListener, and the analytics calls are paired with the resume and pause callbacks.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LiveActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		// initView runs before the task starts, so the list and its click listener are in place
		// while the loading dialog is showing.
		initView();
		new LoadTask().execute();
	}

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_live);
		listView = (ListView) findViewById(R.id.listViewLive);
		adapter = new CityChannelAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	Button backButton;
	TextView titleView;

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.buttonleft) {
			finish();
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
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

	ListView listView;
	CityChannelAdapter adapter;

	/**
	 * A field initializer runs while the activity is constructed, before onCreate, so this
	 * listener already exists when initView attaches it to the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new LiveItemClickListener(
			this);

	public class CityChannelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list always has exactly one row, and getView ignores position and fills it with
			// the same fixed channel name.
			return 1;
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
			CityViewHolder viewHolder;

			// The row is inflated and its name view cached in a tag only when the ListView passes
			// no recycled row; a recycled row reuses its tagged holder.
			if (convertView == null) {
				viewHolder = new CityViewHolder();
				convertView = LayoutInflater.from(LiveActivity.this).inflate(
						R.layout.live_list_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CityViewHolder) convertView.getTag();
			}

			viewHolder.nameView.setText("都市频道");
			return convertView;
		}

		public class CityViewHolder {
			public TextView nameView;
		}
	}

	class LoadTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		/**
		 * Exposes the enclosing activity, alongside progressDialog, to whatever receives this
		 * task; onLoaded passes the task itself to LiveDialogRunnable.
		 */
		final LiveActivity activity = LiveActivity.this;

		private LoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(LiveActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return doLoad(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoaded(result);
		}

		protected Void doLoad(Object... params) {
			return null;
		}

		protected void onLoaded(Void result) {
			// Runs on the UI thread after the empty background step, so the new Handler is bound
			// to the main looper and the runnable also runs there, 1000 ms later.
			new Handler().postDelayed(new LiveDialogRunnable(this), 1000L);
		}
	}
}
