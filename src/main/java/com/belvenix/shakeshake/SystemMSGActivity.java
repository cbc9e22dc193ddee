/*
 * Shows a paged list of notices from the portal's gonggao API, each row an image and a title, and
 * opens a tapped notice as a thread. onCreate builds the list with a footer already attached and
 * starts the first LoadDataTask. Each result appends its page to items and drops the footer once
 * the last page is in. The list's scroll and click handling come from page and loading, which the
 * tasks and listeners share.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SystemMSGActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super so any toast this screen raised is dismissed when it closes.
		ToastUtil.cancel();
	}
	
	Button backButton;
	TextView titleView;
	ListView listView;
	/**
	 * Latest page response, replaced at the start of every task; the scroll code reads info.num
	 * from it.
	 */
	GoldenProgramResponse response;
	
	List<CompereData> items;
	NoticeAdapter adapter;
	
	View footerView;
	
	/**
	 * True while a page request is in flight, so scroll events do not start another.
	 */
	boolean loading;
	
	/**
	 * Page to request, 1-based, starting at 1 and never raised past info.num.
	 */
	int page;
	
	private ImageLoader imageLoader;

	View.OnClickListener clickListener=new SystemMsgClickListener(this);

	public void initView() {
		page=1;
		loading=false;
		imageLoader=new ImageLoader();
		items=new ArrayList<CompereData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		// A flag in ToastUtil picks one of two title strings.
		if(ToastUtil.isStglt){
			titleView.setText(R.string.title_activity_sysmsg_stglt);
		}else{
			titleView.setText(R.string.title_activity_sysmsg);
		}
		
		footerView=LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter=new NoticeAdapter();
		listView=(ListView) findViewById(R.id.listViewProgram);
		// The footer is added before setAdapter, which older ListView versions require; the list
		// has no header, so positions match indexes in items.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new SystemMsgScrollListener(this));
	}
	
	//滚屏
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int last=view.getLastVisiblePosition();
				if((last==items.size()-1||last==items.size())&&!loading){
					page++;
					// Past the last page the counter is pulled back to info.num and no request is
					// made.
					if(page>response.info.num){
						page=response.info.num;
					}else{
						loading=true;
						new LoadDataTask().execute();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent newIntent = new Intent(SystemMSGActivity.this, SZTVViewThreadActivity.class);
			// No header here, so the list position is the index into items.
			newIntent.putExtra("tid", items.get(position).link_content);
			newIntent.putExtra("type", "gonggao");
			startActivity(newIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);
		initView();
		new LoadDataTask().execute();
	}
	
	/**
	 * Fetches one page of notices for the current page value and appends it to the list; it shows
	 * no loading dialog.
	 */
	class LoadDataTask extends AsyncTask<Object, Object, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before doInBackground, which fills this same object through jsonToObject.
			response=new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_get_gonggao";
			// The body starts with '&' and has no uid; time_str is the current epoch time in
			// milliseconds.
			String body="&source=yaoyiyao"+
					"&cflag="+UserSession.getCflag(SystemMSGActivity.this)+
					"&page="+page+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onNoticesLoaded(result);
		}
		
		protected void onNoticesLoaded(Void result){
			// Cleared first, so an error or empty page still lets a later scroll try again.
			loading=false;
			if(response!=null&&"ok".equals(response.status)){
				if(response.data!=null&&response.data.length>0){
					// The last page removes the footer, for example page 2 when info.num is 2.
					if(page>=response.info.num)listView.removeFooterView(footerView);
					items.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}else{
					// An "ok" answer with no data removes the footer too.
					listView.removeFooterView(footerView);
				}
			}else if(response!=null&&"no".equals(response.status)){
				// A "no" status shows the server's message; any other status, or a response with
				// no status, changes nothing on screen.
				ToastUtil.show(SystemMSGActivity.this, response.message);
			}
		}
	}
	
	public class NoticeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the notice; callers read items directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view=convertView;
			if(convertView==null){
				holder=new ViewHolder();
				view=LayoutInflater.from(SystemMSGActivity.this).inflate(R.layout.compere_list_item, null);
				holder.thumbnail=(ImageView) view.findViewById(R.id.imageViewpic);
				holder.titleView=(TextView) view.findViewById(R.id.textViewName);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			imageLoader.displayImage(items.get(position).img, holder.thumbnail);
			holder.titleView.setText(items.get(position).title);
			return view;
		}
		
		public class ViewHolder{
			public ImageView thumbnail;
			public TextView titleView;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so the stats library can time visits to this
		// screen.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
