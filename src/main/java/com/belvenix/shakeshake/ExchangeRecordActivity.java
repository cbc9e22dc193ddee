/*
 * Shows the signed-in user's exchanged gifts as a list that loads one page at a time. onCreate
 * builds the list with a loading footer and runs LoadGiftRecordsTask for page 1; the scroll
 * listener starts the next page when scrolling stops at the bottom. Each task posts uid, page and
 * cflag, appends the returned records to records and refreshes GiftRecordAdapter. The loading flag
 * is set before each task and cleared in onPostExecute, so a second page request cannot start
 * while one is running. The footer is removed once the last page or an empty page arrives.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.ExchangeRecordData_V1;
import com.belvenix.response.ExchangeRecordResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ExchangeRecordActivity extends SwipeBackActivity implements OnClickListener{
	
	Button backButton;
	TextView titleView;
	ListView listView;
	GiftRecordAdapter adapter;
	/**
	 * Shared by every LoadGiftRecordsTask: it is reset in onPreExecute and read in onPostExecute,
	 * both on the UI thread.
	 */
	ExchangeRecordResponse_V1 response;
	List<ExchangeRecordData_V1> records;
	/**
	 * Page number starting at 1; the scroll listener increments it before each follow-up request.
	 */
	int page;
	boolean loading;
	View footerView;
	private ImageLoader imageLoader;
	
	public void initView() {
		
		page = 1;
		loading = false;
		records = new ArrayList<ExchangeRecordData_V1>();
		
		imageLoader = new ImageLoader();
		
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_exchange_record);
		// Footer attached while more pages may exist; passing false for isSelectable keeps it from
		// being clicked.
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new GiftRecordAdapter();
		listView = (ListView) findViewById(R.id.listViewExchangeRecord);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		setContentView(R.layout.activity_exchange_record);
		initView();
		// Marks the first load as running so that the scroll listener cannot start a duplicate
		// request.
		loading = true;
		LoadGiftRecordsTask getGiftRecordsTask = new LoadGiftRecordsTask();
		getGiftRecordsTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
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
	
	class LoadGiftRecordsTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new ExchangeRecordResponse_V1();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String urlString = "http://api.shake.example/plugin.php?id=cutv_shake:api_auction_my_gift_v2";
			// Every request also carries the current time in milliseconds as time_str.
			String postData = "uid=" + Integer.toString(UserSession.getUid(ExchangeRecordActivity.this)) 
					+ "&page=" + page +"&source=yaoyiyao&cflag=" + UserSession.getCflag(ExchangeRecordActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String result = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared before the status check, so a failed load does not block later
			// scroll-triggered loads.
			loading = false;
			if (response == null || !"ok".equals(response.status)) {
				if (response != null && "no".equals(response.status)) {
					ToastUtil.show(ExchangeRecordActivity.this, response.message);
				}
				return;
			}
			if (response.data != null && response.data.length > 0) {
				// info.num is compared as the last page number. With num 3, page 3 still appends
				// its records but removes the footer.
				if (page >= response.info.num) {
					listView.removeFooterView(footerView);
				}
			}
			else {
				// An empty page removes the footer and adds nothing to the list.
				listView.removeFooterView(footerView);
				return;
			}
			records.addAll(Arrays.asList(response.data));
			adapter.notifyDataSetChanged();
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonexchange:
				break;
			default:
				break;
			}
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
			boolean bottomReached = false;
            // getCount includes the footer while it is attached. With 10 records it returns 11, so
            // the bottom counts as reached when position 10, the footer, is visible.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
            	bottomReached = true;
            }
            if (bottomReached && scrollState == SCROLL_STATE_IDLE
                     && !loading) {
            	// Advances the page and sets loading before the task runs, so further idle events
            	// are ignored until onPostExecute clears the flag.
            	++page;
        		loading = true;
        		LoadGiftRecordsTask getGiftRecordsTask = new LoadGiftRecordsTask();
        		getGiftRecordsTask.execute();
            }
        }
      
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	
        }
	};
	
	public class GiftRecordAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Counts records only; ListView adds the footer row itself.
			return records == null ? 0 : records.size(); 
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the record; getView reads records directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GiftViewHolder giftViewHolder = null; 
			// On first use, inflates the row and caches its views in a GiftViewHolder; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				giftViewHolder = new GiftViewHolder();
				convertView = LayoutInflater.from(ExchangeRecordActivity.this).inflate(R.layout.exchangerecord_list_item, null);
				giftViewHolder.picture = (ImageView) convertView.findViewById(R.id.imageViewpic);  
				giftViewHolder.name = (TextView) convertView.findViewById(R.id.textViewName);
				giftViewHolder.score = (TextView) convertView.findViewById(R.id.textViewScore);
				giftViewHolder.exchangeButton = (Button) convertView.findViewById(R.id.buttonexchange);
				giftViewHolder.postStatus = (TextView) convertView.findViewById(R.id.textViewPostStatus);
				convertView.setTag(giftViewHolder);
			} else {
				giftViewHolder = (GiftViewHolder) convertView.getTag();
			}
			
			imageLoader.displayImage(records.get(position).image, giftViewHolder.picture);
			giftViewHolder.name.setText(records.get(position).name);
			giftViewHolder.score.setText(records.get(position).cur_price);
			// Each row's button id is replaced with its position, so buttonClickListener sees the
			// row index as the view id.
			giftViewHolder.exchangeButton.setId(position);
			giftViewHolder.exchangeButton.setOnClickListener(buttonClickListener);
			// A null poststatus clears the text, because a recycled row may still show the
			// previous record's status.
			if (records.get(position).poststatus != null) {
				giftViewHolder.postStatus.setText(records.get(position).poststatus);
			} else {
				giftViewHolder.postStatus.setText("");
			}
			
			return convertView;
		}
		
		public class GiftViewHolder {
			public ImageView picture;
			public TextView name;
			public TextView score;
			public Button exchangeButton;
			public TextView postStatus;
		}
		
	}
	
}
