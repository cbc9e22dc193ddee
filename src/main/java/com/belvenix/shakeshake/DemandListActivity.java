/*
 * Shows a paged list of items for one forum, given by the "tid" and "title" intent extras, and
 * loads more pages into the same list. onCreate sets up views and shared state in initView, then
 * starts LoadDemandListTask for page 1. Each task posts the query, fills the shared response field
 * in the background and, back on the UI thread, appends response.data to demandList and tells
 * DemandListAdapter to redraw. The footer view stays attached while more pages may exist, and is
 * removed once the last page or an empty page arrives.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.DemandListData;
import com.belvenix.response.DemandListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DemandListActivity extends SwipeBackActivity implements View.OnClickListener {
	
	Button leftButton;
	TextView titleView;
	DemandListAdapter adapter;
	
	ListView listView;
	View footerView;
	DemandListResponse response;
	List<DemandListData> demandList;
	private ImageLoader imageLoader;
	
	/**
	 * forumId is sent as the fid parameter of every request, and title only sets the header text.
	 */
	String forumId;
	String title;
	/**
	 * page is 1-based and is read by each LoadDemandListTask when it builds its query; loading is
	 * set back to false when a request finishes.
	 */
	int page;
	boolean loading;
	// playlist tags of the high and low bitrate streams
	String highBitrateTag = "#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=524000";
	String lowBitrateTag = "#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=64000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demandlist);
		initView();
		// The first request must run after initView, because the task reads forumId and page,
		// which initView sets.
		new LoadDemandListTask().execute();
	}
	
	public void initView(){
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		forumId = intent.getStringExtra("tid");
		// Starting at 1 matches the end-of-list check in onPostExecute, which compares page with
		// the server's page count.
		page = 1;
		loading = false;
		imageLoader = new ImageLoader();
		demandList = new ArrayList<DemandListData>();
		leftButton = (Button)findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(title);
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
		params.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
		titleView.setLayoutParams(params);
		titleView.setGravity(Gravity.CENTER);
		// The footer is inflated with no parent, and its own layout params are applied when the
		// ListView attaches it.
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new DemandListAdapter();
		listView = (ListView)findViewById(R.id.listViewDemandList);
		// The footer is added before setAdapter and marked not selectable, so taps on it never
		// reach itemClickListener.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}
	
	class LoadDemandListTask extends AsyncTask<Object, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new response object is created on the UI thread before each request, so data from
			// an earlier page cannot leak into this one.
			response = new DemandListResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			StringBuilder url = new StringBuilder("http://stapp.shakeapp.example/plugin.php?id=cutv_shake:api_get_tv");
			StringBuilder sb = new StringBuilder();
			sb.append("&source=yaoyiyao");
			sb.append("&op=tvlist");
			sb.append("&cflag=" + UserSession.getCflag(DemandListActivity.this));
			sb.append("&fid=" + forumId);
			sb.append("&page=" + page);
			sb.append("&time_str=" + Long.toString(System.currentTimeMillis()));
			String result = WapiUtil.postQuery(url.toString(), sb.toString());
			// jsonToObject fills the existing response object in place, and onPostExecute later
			// reads that same object.
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The flag is cleared whatever the outcome, including failed or empty replies.
			loading = false;
			if(response != null && "ok".equals(response.status)){
				if(response.data != null && response.data.length > 0){
					// info.num is treated as the number of pages: with num = 3, page 3 loads and
					// removes the footer, while pages 1 and 2 keep it.
					if(page >= response.info.num){
						listView.removeFooterView(footerView);
					}
					// Each page is appended to what is already loaded rather than replacing it.
					demandList.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}else{
					listView.removeFooterView(footerView);
				}
			}else if(response != null && "no".equals(response.status)){
				ToastUtil.showToast(DemandListActivity.this, response.message);
			}
		}
		
	}
	
	/**
	 * Both listeners are built when the activity object is created, before initView attaches them
	 * to the ListView.
	 */
	AdapterView.OnItemClickListener itemClickListener = new DemandItemClickListener(this);
	
	AbsListView.OnScrollListener scrollListener = new DemandListScrollListener(this);
    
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
	
	public class DemandListAdapter extends BaseAdapter{
		
		public class ViewHolder{
			public ImageView picture;
			public TextView titleText;
		}

		@Override
		public int getCount() {
			return demandList == null ? 0 : demandList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position number itself, not the item data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DemandListActivity.this).inflate(R.layout.demandlist_item, null);
				holder.picture = (ImageView)convertView.findViewById(R.id.imageViewPic);
				holder.titleText = (TextView)convertView.findViewById(R.id.textViewTitle);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.titleText.setText(demandList.get(position).subject);
			// The i field of video_info is handed to imageLoader as the picture source for this
			// row.
			imageLoader.displayImage(demandList.get(position).video_info.i, holder.picture);
			return convertView;
		}
	}
}
