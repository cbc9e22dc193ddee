/*
 * Lists the user's saved vehicles, lets one be selected, and opens a search result page for it.
 * onCreate builds the views and starts LoadViolationsTask, which posts the session's cflag and uid
 * and appends the returned records to the shared violations list behind ViolationListAdapter. The
 * title bar's right button opens ViolationAddActivity for a result, and when that returns status
 * "ok" the list is cleared and loaded again. The search button runs SearchViolationTask for the
 * selected row and starts ServiceWebViewActivity with the returned link.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.SearchCarInfoResponse;
import com.belvenix.response.ViolationData;
import com.belvenix.response.ViolationResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ViolationActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button leftButton;
	Button rightButton;
	TextView titleView;
	Button searchButton;
	ListView listView;
	/**
	 * Backing list for the adapter; loads only append to it, so it must be cleared before each
	 * reload or rows would appear twice.
	 */
	List<ViolationData> violations;
	ViolationListAdapter adapter;
	/**
	 * Result of the most recent load, shared with LoadViolationsTask; each load replaces it with a
	 * fresh object in onPreExecute and reads it back in showViolations.
	 */
	ViolationResponse response;
	
	AdapterView.OnItemClickListener itemClickListener = new ViolationItemClickListener(this);
	
	View.OnClickListener selectClickListener = new ViolationFilterClickListener(this);
	
	/**
	 * Must run after setContentView, since every view is looked up by id; it also creates the
	 * empty list that getCount and the load task rely on.
	 */
	public void initView() {
		violations = new ArrayList<ViolationData>();
		
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button)findViewById(R.id.buttonright);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.add_btn);
		rightButton.setText("");
		rightButton.setOnClickListener(this);
		searchButton = (Button)findViewById(R.id.buttonSearch);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_violation);
		
		adapter = new ViolationListAdapter();
		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child that finishes with RESULT_OK and status "ok"
		// triggers a reload; a cancelled result or one without data leaves the list untouched.
		if(resultCode != RESULT_CANCELED) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					String status = data.getStringExtra("status");
					if("ok".equals(status)) {
						// Clearing and notifying first empties the list on screen while the reload
						// runs, because the task appends rather than replaces.
						violations.clear();
						adapter.notifyDataSetChanged();
						new LoadViolationsTask().execute();
					}
				}
			} 
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		} else if(id == R.id.buttonright) {
			Intent intent = new Intent(this,ViolationAddActivity.class);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if(id == R.id.buttonSearch) {
			// Search needs at least one loaded vehicle and a selected row; each missing case shows
			// its own toast and shakes the button instead of searching.
			if(violations != null && violations.size() != 0) {
				if(adapter.getSelectedIndex() == -1) {
					ToastUtil.show(this, R.string.enterselectcarinfo);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					searchButton.startAnimation(shake);
				} else {
					new SearchViolationTask().execute();
				}
			} else {
				ToastUtil.show(this, R.string.entercarinfo);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				searchButton.startAnimation(shake);
			}
		} 
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation);
		initView();
		new LoadViolationsTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}



	public class ViolationListAdapter extends BaseAdapter {
		/**
		 * Row position of the selected vehicle, or -1 for none; reset to -1 after each successful
		 * load so an old position never points into the new list.
		 */
		int selectedIndex = -1;
		
		
		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return violations == null? 0 : violations.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record; code that needs the vehicle
			// reads violations directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated once and reused through the ViewHolder tag; name and selection
				// icon are rewritten on every call because a recycled view still shows its
				// previous row.
				convertView = LayoutInflater.from(ViolationActivity.this).inflate(R.layout.violation_list_item, null);
				holder.carName = (TextView) convertView.findViewById(R.id.textViewCarName);
				holder.selectImage = (ImageView) convertView.findViewById(R.id.imageViewSelect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.carName.setText(violations.get(position).vehicle);
			if(position == selectedIndex) {
				holder.selectImage.setImageResource(R.drawable.select_on);
			} else {
				holder.selectImage.setImageResource(R.drawable.select_off);
			}
			// The image's id is overwritten with the row position, so the shared
			// selectClickListener receives a view whose id tells which row was tapped.
			holder.selectImage.setId(position);
			holder.selectImage.setOnClickListener(selectClickListener);
			
			return convertView;
		}
		
		public class ViewHolder {
			public TextView carName;
			public ImageView selectImage;
		}
		
	}
	
	private class LoadViolationsTask extends AsyncTask<Object,Void,Void> {
		Dialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new ViolationResponse();
			progressDialog = LoadingDialogs.create(ViolationActivity.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the main thread; time_str changes with every request, and the parsed JSON
			// is written into the shared response field.
			String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_plate_list";
			StringBuffer sb = new StringBuffer();
			sb.append("&source=yaoyiyao");
			sb.append("&cflag="+UserSession.getCflag(ViolationActivity.this));
			sb.append("&uid="+UserSession.getUid(ViolationActivity.this));
			sb.append("&time_str="+System.currentTimeMillis());
			
			String query = sb.toString();
			String jsonText = WapiUtil.postQuery(url, query);
			WapiUtil.jsonToObject(response, jsonText);
			
			return null;
		}
		
		protected void onPostExecute(Void v) {
			showViolations(v);
		}
		
		protected void showViolations(Void v) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only status "ok" with a non-empty data array changes the list; "no" shows the server
			// message, and any other status, such as one left unset, just dismisses the dialog.
			if(response != null && "ok".equals(response.status)) {
				if(response.data != null && response.data.length > 0) {
					violations.addAll(Arrays.asList(response.data));
					adapter.setSelectedIndex(-1);
					adapter.notifyDataSetChanged();
				}
			} else if(response != null && "no".equals(response.status)) {
				ToastUtil.show(ViolationActivity.this, response.message);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class SearchViolationTask extends AsyncTask<Object,Void,Void> {
		Dialog progressDialog = null;
		
		/** 搜索返回结果*/
		SearchCarInfoResponse searchResponse;
		
		/**
		 * 任务开始前，初始化界面、数据等等
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchResponse = new SearchCarInfoResponse();
			progressDialog = LoadingDialogs.create(ViolationActivity.this);
			progressDialog.show();
		}
		
		/**
		 * 执行后台服务
		 */
		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_search";
			StringBuffer sb = new StringBuffer();
			sb.append("&source=yaoyiyao");
			sb.append("&cflag="+UserSession.getCflag(ViolationActivity.this));
			sb.append("&uid="+UserSession.getUid(ViolationActivity.this));
			sb.append("&time_str="+System.currentTimeMillis());
			// Reads the selection on the background thread; this relies on onClick having checked
			// that an index is selected and on the selection staying the same while the task runs.
			sb.append("&pid="+violations.get(adapter.getSelectedIndex()).pid);
			
			String query = sb.toString();
			String jsonText = WapiUtil.postQuery(url, query);
			WapiUtil.jsonToObject(searchResponse, jsonText);
			
			return null;
		}
		
		/**
		 * 任务完成后，处理结果
		 */
		protected void onPostExecute(Void v) {
			showSearchResult(v);
		}
		
		protected void showSearchResult(Void v) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// On "ok" with data, the returned link opens in ServiceWebViewActivity titled with the
			// selected vehicle's plate text; "ok" with null data does nothing beyond closing the
			// dialog.
			if(searchResponse != null && "ok".equals(searchResponse.status)) {
				if(searchResponse.data != null) {
					Intent intent = new Intent(ViolationActivity.this, ServiceWebViewActivity.class);
					intent.putExtra("url", searchResponse.data.linkurl);
					intent.putExtra("title", violations.get(adapter.getSelectedIndex()).vehicle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			} else if(searchResponse != null && "no".equals(searchResponse.status)) {
				ToastUtil.show(ViolationActivity.this, searchResponse.message);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume, so the two calls bracket the span in which
		// the screen is in the foreground.
		StatService.onPause(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
