/*
 * Shows a grid of services fetched from the server and opens a screen for the one tapped.
 * LoadServicesTask fetches the reply at view creation or after a pull to refresh. Its items fill
 * the services list that ServiceAdapter draws, and each list is padded with blank items to a
 * multiple of three. An ok reply is stored in WapiUtil.serviceResponse on pause, so a later
 * onCreateView shows it through showServices without a network call. The refreshing flag, shared
 * with ServiceRefreshListener, blocks a second refresh until the current load ends.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.NoScrollGridView;
import com.belvenix.response.ServiceData;
import com.belvenix.response.ServiceResponse;
import com.belvenix.shakeshake.AgainstSwindleActivity_V1;
import com.belvenix.shakeshake.GrouponActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.ViolationActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageCacheHolder;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	Activity activity=null;
	
	LayoutInflater inflater;
	Button leftButton;
	TextView titleView;
	NoScrollGridView serviceGrid;
	private ServiceAdapter adapter;
	private List<ServiceData> services;
	ServiceResponse response=null;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Set by ServiceRefreshListener when a pull starts and cleared by showServices and
	 * LoadServicesTask.onPostExecute, so a pull during a load starts no new task.
	 */
	boolean refreshing;
	
	SwipeRefreshLayout.OnRefreshListener refreshListener=new ServiceRefreshListener(this);
	
	/**
	 * Fills the grid from a cached response. It appends without clearing, which works because
	 * onCreateView calls it right after initViews has made services an empty list.
	 */
	public void showServices(){
		refreshing=false;
		refreshLayout.setRefreshing(false);

		// A status other than ok or no only stops the refresh indicator; nothing is shown.
		if(response!=null && "ok".equals(response.status)){
			if(response.data!=null&&response.data.length>0){
				for(int i=0;i<response.data.length;i++){
					services.add(response.data[i]);
				}
				//填满空白项目，保证平铺显示
				int last3=services.size()%3;
				// Example: 7 items give 7 % 3 = 1, so two blanks are added for 9 cells, three full
				// rows; blanks have an empty name, so onItemClick ignores them.
				if(last3!=0){
					for(int i=0;i<3-last3;i++){
						ServiceData sd=new ServiceData();
						sd.img="";
						sd.name="";
						services.add(sd);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}else if(response!=null && "no".equals(response.status)){
			ToastUtil.showToast(activity, response.message);
		}
	}
	
	
	public void initViews(View view){
		refreshing=false;
		activity=this.getActivity();
		inflater=LayoutInflater.from(activity);
		leftButton=(Button)view.findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.INVISIBLE);
		
		titleView=(TextView)view.findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_servicefragment);
		serviceGrid=(NoScrollGridView)view.findViewById(R.id.gv_service);
		response=new ServiceResponse();
		adapter=new ServiceAdapter();
		// The adapter reads services on every call, so the list must exist before setAdapter lets
		// the grid ask for its count.
		services=new ArrayList<ServiceData>();
		serviceGrid.setAdapter(adapter);
		serviceGrid.setOnItemClickListener(this);
		
		refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_service, container, false);
		initViews(view);
		// A response cached by onPause skips the network; otherwise a fresh load starts.
		if(WapiUtil.serviceResponse==null)
			new LoadServicesTask().execute();
		else{
			response=WapiUtil.serviceResponse;
			showServices();
		}
		return view;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ToastUtil.cancelToast();
	}
	
	/**
	 * Draws services in order; item ids are positions, and getItem returns the ServiceData at that
	 * position.
	 */
	public class ServiceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell gets a holder that looks up its views once and binds the first item; a
			// recycled cell reuses its holder and only rebinds.
			if(convertView==null){
				convertView=LayoutInflater.from(activity).inflate(R.layout.serviceitem,null);
				convertView.setTag(new ServiceViewHolder(convertView,services.get(position)));
			}else{
				ServiceViewHolder holder=(ServiceViewHolder)convertView.getTag();
				holder.bind(services.get(position));
			};
			return convertView;
		}
		
		class ServiceViewHolder{
			ImageView imageView;
			TextView nameView;
			
			public ServiceViewHolder(View view,ServiceData data){
				imageView=(ImageView)view.findViewById(R.id.iv_img);
				nameView=(TextView)view.findViewById(R.id.tv_name);
				bind(data);
			}

			/**
			 * Loads the image through the shared ImageCacheHolder cache and sets the name; a null
			 * item leaves the cell's previous content.
			 */
			void bind(ServiceData data){
				if(data!=null){
					ImageCacheHolder.getCache(activity.getApplicationContext(),false).displayImage(imageView,data.img);
					nameView.setText(data.name);
				}
			}
			
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Padding blanks have an empty or null name, so TextUtils.isEmpty makes taps on them do
		// nothing.
		if(services!=null && !TextUtils.isEmpty(services.get(position).name)){
			String type=services.get(position).key;
	        // The service key picks the target screen; keys not matched below open the service
	        // link in ServiceWebViewActivity.
	        if("17".equals(type)){//团购
				Intent intent=new Intent(activity,GrouponActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
	        }else if("19".equals(type)){
	        	Intent intent=new Intent(activity,AgainstSwindleActivity_V1.class);
				startActivity(intent);
	        }else if("25".equals(type)){
	        	//该类型不跳转
	        }else if("23".equals(type)){
	        	Intent intent=new Intent(activity,ServiceWebViewActivity.class);
				// A logged-in user, one with an id of zero or more, gets id, n and m parameters
				// appended to the link, carrying their id, name and mobile.
				if(UserSession.getUserId(activity)<0)
					intent.putExtra("url", services.get(position).link);
				else{
					intent.putExtra("url", services.get(position).link+"&id="+Integer.toString(UserSession.getUserId(activity))+"&n="+UserSession.getUserName(activity)+"&m="+UserSession.getUserMobile(activity));
				}
				intent.putExtra("title", services.get(position).name);
				startActivity(intent);
	        }else if("29".equals(type)){
	        	// Key 29 needs a logged-in user, so a negative id sends the user to LoginActivity
	        	// instead.
	        	Intent intent;
				if(UserSession.getUserId(activity)<0)
					intent=new Intent(activity,LoginActivity.class);
				else{
					intent=new Intent(activity,ViolationActivity.class);
				}
				startActivity(intent);
	        }else{
				Intent intent=new Intent(activity,ServiceWebViewActivity.class);
				intent.putExtra("url", services.get(position).link);
				intent.putExtra("title", services.get(position).name);
				startActivity(intent);
	        }
			// The slide transition is applied after every branch, including key 25, which starts
			// no screen.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	class LoadServicesTask extends AsyncTask<Object,Object,Void>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// A fresh response for each load keeps fields of an earlier reply from carrying over.
			response=new ServiceResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String url="http://shake.example/plugin.php?id=cutv_shake:api_get_peopleservice";
			// The current time in milliseconds is sent as time_str, so each request body differs.
			String requestBody="&source=yaoyiyao&cflag="+UserSession.getCflag(activity)+"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, requestBody);
			// WapiUtil.jsonToObject receives response and the reply JSON; onPostExecute then reads
			// status, data and message from response on the UI thread.
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			refreshing=false;
			refreshLayout.setRefreshing(false);

			if(response!=null && "ok".equals(response.status)){
				if(response.data!=null&&response.data.length>0){
					// Unlike showServices, this clears the list first, so a refresh replaces the
					// grid rather than appending to it.
					services.clear();
					for(int i=0;i<response.data.length;i++){
						services.add(response.data[i]);
					}
					//填满空白项目，保证平铺显示
					int last3=services.size()%3;
					// Same padding as showServices; these blanks leave name unset, which
					// onItemClick also treats as empty.
					if(last3!=0){
						for(int i=0;i<3-last3;i++){
							ServiceData sd=new ServiceData();
							services.add(sd);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}else if(response!=null && "no".equals(response.status)){
				ToastUtil.showToast(activity, response.message);
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Only an ok reply replaces the shared cache; a failed load keeps whatever was cached
		// before.
		if(response!=null && "ok".equals(response.status)){
			WapiUtil.serviceResponse=response;
		}
		StatService.onPause(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
}
