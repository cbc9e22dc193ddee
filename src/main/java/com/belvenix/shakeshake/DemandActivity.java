/*
 * Shows a demand screen with a row of category tabs above a list. LoadCategoriesTask shows a
 * loading dialog and does no work in the background. After a 1000 ms delay it dismisses the dialog
 * and builds one clickable TextView tab for each entry in categories, styling the first tab as
 * selected. Tapping a tab comes back to onClick, which moves the selected style from the old tab
 * to the new one. A tap on any list row opens DemandDetailActivity, and DemandAdapter always
 * reports two rows with fixed text.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DemandActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button leftButton;
	TextView titleView;
	ListView listView;
	TextView selectedTab;
	LinearLayout categoryLayout;
	DemandItem selectedItem = null;
	DemandAdapter adapter;
	boolean loading = false;
	ArrayList<DemandItem> categories = new ArrayList<DemandItem>();

	/**
	 * setSelectedTab and resetTab apply the two opposite tab styles, and onClick always calls them
	 * as a pair.
	 */
	private void setSelectedTab(TextView v) {
		v.setBackgroundResource(R.drawable.bg_catagory_on);
		v.setTextColor(getResources().getColor(R.color.bluecolor));
	}

	private void resetTab(TextView v) {
		v.setBackgroundDrawable(null);
		v.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}

	public void initView() {
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_demand);
		listView = (ListView) findViewById(R.id.listViewLive);
		listView.setOnItemClickListener(itemClickListener);
		categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			startActivity(new Intent(DemandActivity.this,
					DemandDetailActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.buttonleft) {
			finish();

		}
		// finish() does not return early, so the tag check still runs for the back button. It does
		// nothing there unless that view's tag holds a DemandItem, because instanceof is false for
		// a null tag.
		Object tag = v.getTag();
		if (tag instanceof DemandItem) {
			DemandItem item = (DemandItem) tag;
			// Items are compared by reference, so tapping the tab that is already selected changes
			// nothing. Switching is also ignored while loading is true.
			if (item != selectedItem && !loading) {
				// selectedTab points at the first tab when renderCategoryTabs runs, and after that
				// it follows each switch made here.
				resetTab(selectedTab);
				setSelectedTab((TextView) v);
				selectedTab = (TextView) v;
				selectedItem = item;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand);
		initView();
		new LoadCategoriesTask().execute();
	}

	class LoadCategoriesTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;

		private LoadCategoriesTask() {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(DemandActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showCategories(result);
		}

		private void renderCategoryTabs() {
			categoryLayout.removeAllViews();
			for (int i = 0; i < categories.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, ToastUtil.dipToPx(DemandActivity.this,
						5f), 0);
				TextView textView = new TextView(DemandActivity.this);
				textView.setClickable(true);
				textView.setGravity(Gravity.CENTER);
				int padding = ToastUtil.dipToPx(DemandActivity.this,
						5f);
				textView.setPadding(padding, padding, padding, padding);
				textView.setSingleLine(true);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				textView.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				textView.setText(categories.get(i).title);
				textView.setTag(categories.get(i));
				textView.setOnClickListener(DemandActivity.this);
				// Only the first tab gets the selected style here, to match the initial
				// selectedTab. If categories is empty, no tab is created and selectedTab keeps its
				// old value.
				if (i == 0) {
					textView.setBackgroundResource(R.drawable.bg_catagory_on);
					textView.setTextColor(getResources().getColor(
							R.color.bluecolor));
					selectedTab = textView;
				}
				categoryLayout.addView(textView, lp);
			}
		}

		protected void showCategories(Void result) {
			// onPostExecute runs on the main thread, so this Handler posts to the main looper. The
			// dialog is dismissed and the tabs are built one second later on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					renderCategoryTabs();
				}
			}, 1000);
		}
	}

	/**
	 * title is the tab label, and the object itself is the tab's tag and the selection identity
	 * checked in onClick.
	 */
	class DemandItem {
		String title;
	}

	public class DemandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 2;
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
			DemandItemHolder holder;
			if (convertView == null) {
				holder = new DemandItemHolder();
				convertView = LayoutInflater.from(DemandActivity.this).inflate(
						R.layout.demand_list_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				holder.name = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.time = (TextView) convertView
						.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (DemandItemHolder) convertView.getTag();
			}
			// Every row gets the same fixed name and date, whatever its position.
			holder.name.setText("深圳新闻联播20140321");
			holder.time.setText("2014-03-21");
			return convertView;
		}

		public class DemandItemHolder {
			public ImageView image;
			public TextView name;
			public TextView time;
		}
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
}
