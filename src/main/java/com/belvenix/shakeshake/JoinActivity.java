/*
 * Shows the events open for sign-up, one server page at a time. onCreate builds the views and
 * starts LoadDataTask for page 1. The task posts the page number and session cflag, parses the
 * reply into the shared response field and appends its rows to joinList, which ItemAdapter draws.
 * The page and loading fields live on the activity, and the scroll listener is handed the activity
 * itself. The footer row stays until the last page or an empty page arrives.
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

import com.belvenix.response.JoinResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Events to sign up for, page by page; a row opens the event. */
public class JoinActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}

	Button backButton;
	TextView titleView;
	ListView listView;
	JoinResponse response;

	List<JoinResponse.JoinData> joinList;
	ItemAdapter adapter;

	View footerView;

	/**
	 * True while a page request is in flight; each finished LoadDataTask sets it back to false,
	 * whatever the reply.
	 */
	boolean loading;

	/**
	 * 1-based server page number; initView starts it at 1 and each request sends its current
	 * value.
	 */
	int page;

	private ImageLoader imageLoader;

	public void initView() {
		page=1;
		loading=false;
		imageLoader=new ImageLoader();
		joinList=new ArrayList<JoinResponse.JoinData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_join);

		footerView=LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter=new ItemAdapter();
		listView=(ListView) findViewById(R.id.listViewProgram);
		// The footer is added before setAdapter because older ListView versions refuse footers
		// added after an adapter is set. Passing false keeps the footer from being selectable as
		// an item.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new JoinItemClickListener(this));
		listView.setOnScrollListener(new JoinScrollListener(this));
	}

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

	class LoadDataTask extends AsyncTask<Object, Object, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response=new JoinResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_get_join";
			// time_str carries the current time in milliseconds, so each request body differs even
			// for the same page.
			String body="&source=yaoyiyao"+
					"&op=list"+
					"&cflag="+UserSession.getCflag(JoinActivity.this)+
					"&page="+page+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading=false;
			if(response!=null&&"ok".equals(response.status)){
				if(response.data!=null&&response.data.length>0){
					// The footer goes once the current page reaches the server's page count, e.g.
					// page 3 when info.num is 3; that page's rows are still appended.
					if(page>=response.info.num)listView.removeFooterView(footerView);
					joinList.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
				}else{
					// An ok reply with no rows means there is nothing more, so the footer goes and
					// nothing is added.
					listView.removeFooterView(footerView);
				}
			}else if(response!=null&&"no".equals(response.status)){
				ToastUtil.show(JoinActivity.this, response.message);
			}
		}
	}

	public class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return joinList==null?0:joinList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row data, so getItem callers get an Integer.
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
			// Only new rows inflate and cache their two child views; recycled rows reuse the
			// holder stored in their tag.
			if(convertView==null){
				holder=new ViewHolder();
				view=LayoutInflater.from(JoinActivity.this).inflate(R.layout.compere_list_item, null);
				holder.thumbnail=(ImageView) view.findViewById(R.id.imageViewpic);
				holder.titleView=(TextView) view.findViewById(R.id.textViewName);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			imageLoader.displayImage(joinList.get(position).ImgUrl, holder.thumbnail);
			holder.titleView.setText(joinList.get(position).Title);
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
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
