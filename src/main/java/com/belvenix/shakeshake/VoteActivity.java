/*
 * Shows a paged list of votes. onCreate calls initView and then runs LoadMoreTask for page 1. The
 * task posts the source, cflag, page and a timestamp to the vote call, fills a new voteData from
 * the JSON, and appends its rows to votes, which ItemAdapter draws. Each row has a vote button
 * that shares one listener type with the row click. startVoteDetail opens a row's link_content in
 * WebViewActivity under the vote title.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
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

/** Votes and surveys, page by page; a row or its button opens the vote. */
public class VoteActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}

	Button backButton;
	TextView titleView;
	ListView listView;
	GoldenProgramResponse voteData;

	List<CompereData> votes;
	ItemAdapter adapter;

	View footerView;

	/**
	 * It is cleared when each response arrives; nothing in this class sets it to true.
	 */
	boolean isLoading;

	/**
	 * Starts at 1 and is sent with each request; it is compared with voteData.info.num to find the
	 * last page.
	 */
	int page;

	private ImageLoader imageLoader;

	public void initView() {
		page=1;
		isLoading=false;
		imageLoader=new ImageLoader();
		votes=new ArrayList<CompereData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_vote);

		footerView=LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter=new ItemAdapter();
		listView=(ListView) findViewById(R.id.listViewProgram);
		// The footer cannot be selected, and it is removed once the last page or an empty page
		// arrives.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new VoteItemClickListener(this));
		listView.setOnScrollListener(new VoteScrollListener(this));
	}

	/** Opens the vote of the row given. */
	void startVoteDetail(int index) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// index is a position in votes. This holds because the list has no header rows and the
		// footer comes after the last vote.
		intent.putExtra("url", votes.get(index).link_content);
		intent.putExtra("title", getString(R.string.title_activity_vote));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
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
		new LoadMoreTask().execute();
	}

	class LoadMoreTask extends AsyncTask<Object, Object, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each request fills a fresh object, so the previous page's data and status do not
			// carry over.
			voteData=new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_get_vote";
			// The body begins with "&" and holds the source, the cflag, the current page and a
			// timestamp in milliseconds.
			String body="&source=yaoyiyao"+
					"&cflag="+UserSession.getCflag(VoteActivity.this)+
					"&page="+page+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			WapiUtil.jsonToObject(voteData, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading=false;
			// Only status "ok" adds rows, and "no" shows the server's message. Any other status
			// leaves the rows and the footer as they are.
			if(voteData!=null&&"ok".equals(voteData.status)){
				if(voteData.data!=null&&voteData.data.length>0){
					// Example: with info.num 2, page 1 keeps the footer and page 2 removes it.
					if(page>=voteData.info.num)listView.removeFooterView(footerView);
					votes.addAll(Arrays.asList(voteData.data));
					adapter.notifyDataSetChanged();
				}else{
					// An empty page also ends paging by dropping the footer.
					listView.removeFooterView(footerView);
				}
			}else if(voteData!=null&&"no".equals(voteData.status)){
				ToastUtil.show(VoteActivity.this, voteData.message);
			}
		}
	}

	public class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return votes==null?0:votes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CompereData at that position.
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
			// A newly inflated row gets its holder and a vote button listener once. A recycled row
			// reuses both, and only its image, title and button id are rebound.
			if(convertView==null){
				holder=new ViewHolder();
				view=LayoutInflater.from(VoteActivity.this).inflate(R.layout.vote_list_item, null);
				holder.thumbnail=(ImageView) view.findViewById(R.id.imageViewpic);
				holder.titleView=(TextView) view.findViewById(R.id.textViewName);
				holder.voteButton=(Button) view.findViewById(R.id.buttonVote);
				holder.voteButton.setOnClickListener(new VoteButtonClickListener(VoteActivity.this));
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			imageLoader.displayImage(votes.get(position).img, holder.thumbnail);
			holder.titleView.setText(votes.get(position).title);
			// The button's id is replaced by the row's position on every bind. For example, the
			// third row's button gets id 2, even after the view is recycled.
			holder.voteButton.setId(position);
			return view;
		}

		public class ViewHolder{
			public ImageView thumbnail;
			public TextView titleView;
			public Button voteButton;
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
