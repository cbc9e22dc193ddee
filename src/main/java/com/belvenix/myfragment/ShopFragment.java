/*
 * Shows a paged list of shop items fetched from the server, with pull to refresh and a footer row
 * shown while more pages remain. LoadShopsTask fetches the current page and appends it to shops.
 * ReloadShopsTask goes back to page one and rebuilds the list, adapter and footer. After each
 * non-empty ok load, the reply, the list and the page are kept in WapiUtil statics, so a new view
 * reuses them through showShops instead of fetching. The loading flag, shared with
 * ShopRefreshListener, is cleared when either task ends.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopFragment extends Fragment implements View.OnClickListener{
	
	Activity activity=null;
	Button leftButton;
	TextView titleView;
	
	/**
	 * Page number sent in the next request; starts at 1, or at the cached WapiUtil.pageNum when a
	 * view is rebuilt from the cache.
	 */
	int page;
	/**
	 * Set by ShopRefreshListener and cleared when a load task ends, so a second refresh does not
	 * start during a load.
	 */
	boolean loading;
	
	View footerView;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	ShopAdapter adapter;
	List<ShopListData_V1> shops;
	ShopListResponse_V1 response;
	private com.belvenix.util.ImageLoader imageLoader;
	
	SwipeRefreshLayout.OnRefreshListener refreshListener=new ShopRefreshListener(this);
	
	AdapterView.OnItemClickListener itemClickListener=new ShopItemClickListener(this);
	
	AbsListView.OnScrollListener scrollListener=new ShopScrollListener(this);
	
	/**
	 * Used only for a cached reply: shops already holds its items, so this only decides the footer
	 * and redraws.
	 */
	public void showShops(){
		if(response.data!=null&&response.data.length>0){
			// Example: page 3 with info.num 3 removes the footer, since 3 >= 3 means no later page
			// remains; page 2 of 3 keeps it.
			if(page>=response.info.num)
				listView.removeFooterView(footerView);
			
			adapter.notifyDataSetChanged();
		}else{
			listView.removeFooterView(footerView);
		}
	}
	
	public void initViews(View view){
		activity=this.getActivity();
		page=1;
		loading=false;
		imageLoader=new com.belvenix.util.ImageLoader();
		
		// Reusing the shared list keeps the items of every page already loaded.
		if(WapiUtil.shopListResponseV1!=null){
			shops=WapiUtil.shopDataList;
		}else{
			shops=new ArrayList<ShopListData_V1>();
		}
		leftButton=(Button)view.findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		titleView=(TextView)view.findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_shop);
		footerView=LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
		adapter=new ShopAdapter();
		listView=(ListView)view.findViewById(R.id.listView);
		// The footer is added before setAdapter, which older Android releases require; passing
		// false makes it unselectable.
		listView.addFooterView(footerView,null,false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.buttonleft:
			break;
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_shop_v1, container, false);
		initViews(view);
		if(WapiUtil.shopListResponseV1==null)
			new LoadShopsTask().execute();
		else{
			page=WapiUtil.pageNum;
			response=WapiUtil.shopListResponseV1;
			showShops();
		}
		return view;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ToastUtil.cancelToast();
	}
	
	public class ShopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns zero while shops is null.
			return shops==null?0:shops.size();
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
			ShopViewHolder holder;
			// Views are looked up once per new cell and kept in its tag; every call then rebinds
			// all fields from shops.
			if(convertView==null){
				holder=new ShopViewHolder();
				convertView=LayoutInflater.from(activity).inflate(R.layout.shop_list_item_v1,null);
				holder.picture=(ImageView)convertView.findViewById(R.id.imageViewpic);
				holder.nameView=(TextView)convertView.findViewById(R.id.textViewName);
				holder.storeView=(TextView)convertView.findViewById(R.id.textViewStore);
				holder.scoreView=(TextView)convertView.findViewById(R.id.textViewScore);
				holder.sendView=(TextView)convertView.findViewById(R.id.textViewSend);
				holder.endImage=(ImageView)convertView.findViewById(R.id.imageViewEnd);
				convertView.setTag(holder);
			}else{
				holder=(ShopViewHolder)convertView.getTag();
			};
			
			imageLoader.displayImage(shops.get(position).att, holder.picture);
			holder.nameView.setText(shops.get(position).name);
			holder.storeView.setText(shops.get(position).stock);
			holder.scoreView.setText(shops.get(position).ext_price);
			holder.sendView.setText(shops.get(position).gettype);
			// Only an isok of "1" hides the end marker; any other value, including null, shows it.
			if("1".equals(shops.get(position).isok))
				holder.endImage.setVisibility(View.GONE);
			else
				holder.endImage.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		public class ShopViewHolder{
			public ImageView picture;
			public TextView nameView;
			public TextView storeView;
			public TextView scoreView;
			public TextView sendView;
			public ImageView endImage;
		}
		
	}
	
	class LoadShopsTask extends AsyncTask<Object,Object,Void>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Each load starts from an empty reply object, so data from an earlier page cannot
			// remain in response.
			response=new ShopListResponse_V1();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String url="http://shake.example/plugin.php?id=cutv_shake:api_get_auction_v2";
			// The request sends page as read on the background thread, along with the time in
			// milliseconds as time_str.
			String requestBody="&source=yaoyiyao&cflag="+UserSession.getCflag(activity)+"&page="+page+"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url,requestBody);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			refreshLayout.setRefreshing(false);
			loading=false;
			
			if(response!=null && "ok".equals(response.status)){
				if(response.data!=null&&response.data.length>0){
					// On the last page the footer is dropped before the items are appended; an
					// empty data array also drops it, which ends further paging.
					if(page>=response.info.num)
						listView.removeFooterView(footerView);
					shops.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
					// Caching after each non-empty ok load lets a recreated view restore the list
					// and page without a request.
					WapiUtil.shopListResponseV1=response;
					WapiUtil.shopDataList=shops;
					WapiUtil.pageNum=page;
				}else{
					listView.removeFooterView(footerView);
				}
			}else if(response!=null && "no".equals(response.status)){
				ToastUtil.showToast(activity, response.message);
			}
		}
	}
	
	/**
	 * Starts over from page 1 with a loading dialog, then replaces the list and adapter whatever
	 * the reply is.
	 */
	class ReloadShopsTask extends AsyncTask<Object,Object,Void>{
		Dialog loadingDialog;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			response=new ShopListResponse_V1();
			this.loadingDialog=LoadingDialogs.createDialog(activity);
			loadingDialog.show();
			page=1;
			
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String url="http://shake.example/plugin.php?id=cutv_shake:api_get_auction_v2";
			String requestBody="&source=yaoyiyao&cflag="+UserSession.getCflag(activity)+"&page="+page+"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url,requestBody);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			refreshLayout.setRefreshing(false);
			loading=false;
			loadingDialog.dismiss();
			// A new list and adapter discard all pages shown so far, even when the reply is not
			// ok.
			shops=new ArrayList<ShopListData_V1>();
			adapter=new ShopAdapter();
			// Removing and then adding leaves exactly one footer, whether or not an earlier load
			// had removed it; it goes in before setAdapter for the same reason as in initViews.
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
			listView.setAdapter(adapter);
			
			imageLoader=new com.belvenix.util.ImageLoader();
			
			if(response!=null && "ok".equals(response.status)){
				if(response.data!=null&&response.data.length>0){
					if(page>=response.info.num)
						listView.removeFooterView(footerView);
					shops.addAll(Arrays.asList(response.data));
					adapter.notifyDataSetChanged();
					WapiUtil.shopListResponseV1=response;
					WapiUtil.shopDataList=shops;
					WapiUtil.pageNum=page;
				}else{
					listView.removeFooterView(footerView);
				}
			}else if(response!=null && "no".equals(response.status)){
				ToastUtil.showToast(activity, response.message);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
}
