/*
 * Lists the prizes the user has won, a page at a time. The "type" extra picks the endpoint: 1
 * chooses the shakegg service, anything else, including the default 0, the shake one. onCreate
 * sets up the list and starts LoadDataTask, which is LoadMoreTask with a loading dialog around it.
 * Each task puts a new object in the shared response, fills it from the server in the background,
 * then appends its prizes to presents and redraws the adapter; reaching info.num removes the
 * footer.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MyLiveShakePresentResponse;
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
 * The prizes the user has won on the live shake screen, or with extra "type" 1 on the ad shake
 * screen, a page at a time.
 */
public class MyLiveShakePresentActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Read once from the intent in onCreate.
	 */
	int type;
	int page = 1;
	/**
	 * Set true before the first request and cleared by onPostExecute after each reply.
	 */
	boolean loading;
	MyLiveShakePresentResponse response;
	List<MyLiveShakePresentResponse.Present> presents = new ArrayList<MyLiveShakePresentResponse.Present>();
	ListView listView;
	View footerView;
	PresentAdapter adapter;
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Built at construction with this activity and attached to the list in onCreate.
	 */
	AbsListView.OnScrollListener scrollListener = new MyLiveShakePresentScrollListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myliveshakepresent);
		type = getIntent().getIntExtra("type", 0);
		Button leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.textviewtitle)).setText(R.string.title_activity_myliveshakepresent);
		listView = (ListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new PresentAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// Marked busy before the first page is requested.
		loading = true;
		new LoadDataTask().execute();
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
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/** Loads page "page" and adds its prizes; the footer goes once the last page is in. */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// A new response for each request; LoadDataTask calls this before showing its dialog.
			response = new MyLiveShakePresentResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// type 1 picks the shakegg path, any other value the shake path.
			String url = type == 1 ? "http://api.example/hd/api.php/shakegg/mypresent"
					: "http://shake.example/hd/api.php/shake/mypresent";
			// The query starts with cflag and includes the current time in milliseconds as
			// time_str.
			String json = WapiUtil.postQuery(url, "cflag=" + UserSession.getCflag(MyLiveShakePresentActivity.this)
					+ "&source=yaoyiyao&uid=" + UserSession.getUid(MyLiveShakePresentActivity.this) + "&time_str="
					+ System.currentTimeMillis() + "&page=" + page);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			// On "ok" data and info are used directly, so the reply must carry both; with page 2
			// and info.num 2 the footer is removed after the rows are appended.
			if ("ok".equals(response.status)) {
				presents.addAll(Arrays.asList(response.data));
				adapter.notifyDataSetChanged();
				if (page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(MyLiveShakePresentActivity.this, response.message);
			}
		}
	}

	/** The first page, under the loading dialog. */
	class LoadDataTask extends LoadMoreTask {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute of the same task.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The parent creates the empty response first, so the background step has an object to
			// fill.
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(MyLiveShakePresentActivity.this);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before the parent appends rows or shows a toast.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	public class PresentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return presents.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the prize.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PresentViewHolder holder;
			if (convertView == null) {
				holder = new PresentViewHolder();
				// Views are looked up once per inflated row and kept in the holder tag.
				convertView = LayoutInflater.from(MyLiveShakePresentActivity.this).inflate(R.layout.myliveshakepresent_list_item, null);
				holder.picView = (ImageView) convertView.findViewById(R.id.imageViewPic);
				holder.presentNameView = (TextView) convertView.findViewById(R.id.textViewPresentName);
				holder.taskNameView = (TextView) convertView.findViewById(R.id.textViewName);
				holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (PresentViewHolder) convertView.getTag();
			}
			MyLiveShakePresentResponse.Present present = presents.get(position);
			imageLoader.displayImage(present.img, holder.picView);
			// Level and prize name are joined by one space, e.g. level "A" and name "Cup" give "A
			// Cup".
			holder.presentNameView.setText(present.level + " " + present.prize_name);
			holder.taskNameView.setText(present.task_name);
			holder.timeView.setText(present.dateline);
			return convertView;
		}

		public class PresentViewHolder {
			public ImageView picView;
			public TextView presentNameView;
			public TextView taskNameView;
			public TextView timeView;
		}
	}
}
