/*
 * Shows the prize list of one shake task. onCreate reads the task id and title from the intent,
 * attaches an empty PrizeAdapter to the shared prizes list and starts LoadDataTask. LoadDataTask
 * posts the user's cflag, uid, a millisecond time stamp and the task id, filling the response
 * field off the main thread. Back on the main thread it appends the returned prize_list to prizes
 * and refreshes the adapter, or toasts the server message when status is "no". PrizeAdapter then
 * draws each row from that same list, and the back button finishes with a slide-out animation.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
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
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.LiveShakeCheckOutResponse;
import com.belvenix.response.LiveShakePresentData;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** The prizes of one ad shake task (extras "task_id", "task_name") and how many of each are left. */
public class AdvertisementPresentActivity extends SwipeBackActivity implements View.OnClickListener {
	String taskId;
	LiveShakeCheckOutResponse response;
	/**
	 * Shared by LoadDataTask, which appends to it, and PrizeAdapter, which reads it; it starts
	 * empty, so the list has no rows until the load returns.
	 */
	List<LiveShakePresentData> prizes = new ArrayList<LiveShakePresentData>();
	ListView listView;
	PrizeAdapter adapter;
	private ImageLoader imageLoader = new ImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisementpresent);
		taskId = getIntent().getStringExtra("task_id");
		Button leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.textviewtitle)).setText(getIntent().getStringExtra("task_name"));
		listView = (ListView) findViewById(R.id.listView);
		adapter = new PrizeAdapter();
		listView.setAdapter(adapter);
		// Started only after the adapter is set, because onPostExecute calls notifyDataSetChanged
		// on it.
		new LoadDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the stats library sees when this screen is in
		// front.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.createLoadingDialog(AdvertisementPresentActivity.this);
			progressDialog.show();
			// A fresh response is made on the main thread before doInBackground fills it, and
			// onPostExecute reads it afterwards on the main thread again.
			response = new LiveShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String json = WapiUtil.postQuery("http://api.example/hd/api.php/shakegg/present",
					"cflag=" + UserSession.getCflag(AdvertisementPresentActivity.this) + "&source=yaoyiyao&uid="
							+ UserSession.getUid(AdvertisementPresentActivity.this) + "&time_str="
							+ System.currentTimeMillis() + "&task_id=" + taskId);
			// jsonToObject copies the JSON fields into response; the status field then selects
			// what onPostExecute does.
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Any status other than "ok" or "no" only dismisses the dialog and leaves the list
			// unchanged.
			if ("ok".equals(response.status)) {
				// addAll appends after whatever prizes already holds; e.g. a reply with three
				// prizes adds three rows and getCount grows by three.
				prizes.addAll(Arrays.asList(response.data.prize_list));
				adapter.notifyDataSetChanged();
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(AdvertisementPresentActivity.this, response.message);
			}
		}
	}

	public class PrizeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return prizes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the prize; rows read prizes directly by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrizeViewHolder holder;
			// A row is inflated and its four views cached in a holder stored as the tag only when
			// no recycled view is passed in; a recycled row reuses its holder, so every field
			// below is set again on each call.
			if (convertView == null) {
				holder = new PrizeViewHolder();
				convertView = LayoutInflater.from(AdvertisementPresentActivity.this).inflate(R.layout.liveshake_list_item, null);
				holder.picView = (ImageView) convertView.findViewById(R.id.imageViewPic);
				holder.presentNumView = (TextView) convertView.findViewById(R.id.textViewPresentNum);
				holder.presentNameView = (TextView) convertView.findViewById(R.id.textViewPresentName);
				holder.presentLeftView = (TextView) convertView.findViewById(R.id.textViewPresentLeft);
				convertView.setTag(holder);
			} else {
				holder = (PrizeViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(prizes.get(position).img, holder.picView);
			holder.presentNumView.setText(prizes.get(position).level);
			holder.presentNameView.setText(prizes.get(position).prize_name);
			// The left count follows a fixed label, e.g. num 5 is shown as "剩余:5".
			holder.presentLeftView.setText("剩余:" + prizes.get(position).num);
			return convertView;
		}

		public class PrizeViewHolder {
			public ImageView picView;
			public TextView presentNumView;
			public TextView presentNameView;
			public TextView presentLeftView;
		}
	}
}
