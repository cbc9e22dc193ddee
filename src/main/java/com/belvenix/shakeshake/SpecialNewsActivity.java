/*
 * Lists paged program entries from the portal's juchang API under a header holding an
 * auto-rotating banner of recommended items with radio-button dots and a caption. onCreate builds
 * the views and starts the first GoldenProgramTask. On page one only, its result attaches the
 * header and footer, sets the adapter and builds the banner; every page then appends its data to
 * items. Reaching the end of the list advances page and starts another task, with the loading flag
 * keeping requests from overlapping. A java.util.Timer posts to timerHandler every eight seconds
 * so the banner moves on the main thread; dragging the pager stops the timer and settling starts
 * it again.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.mywidgets.MyViewPager;
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
import com.belvenix.response.RecommendNews;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SpecialNewsActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onDestroy() {
		// Stops the banner timer before teardown so its background thread no longer posts page
		// changes to a destroyed screen.
		stopTimer();
		super.onDestroy();
		ToastUtil.cancel();
	}
	
	/**
	 * Banner delay and period in milliseconds, used for both the first tick and each later one.
	 */
	private final int BANNER_INTERVAL=8000;
	/**
	 * First page number; onGoldenProgramsLoaded compares page with it to decide when to build the
	 * header, footer and banner.
	 */
	private final int INITIAL_PAGE=1;
	
	Button backButton;
	TextView titleView;
	ListView newsList;
	GoldenProgramResponse programResponse;
	NewsAdapter newsAdapter;
	
	View footerView;
	View headerView;
	/**
	 * Page currently being requested, 1-based; stays within 1..info.num because the scroll
	 * listener clamps it.
	 */
	int page;
	/**
	 * True while a follow-up page is loading, so idle scroll events do not start a second request.
	 */
	boolean loading;
	
	private ImageLoader imageLoader;
	
	List<CompereData> items;
	
	//头部
	RadioGroup indicatorGroup;
	MyViewPager bannerPager;
	BannerPagerAdapter bannerAdapter;
	List<ImageView> bannerViews;
	
	/**
	 * Set only once the banner images and dots exist; the click and page-change listeners ignore
	 * events until then.
	 */
	boolean recommendReady=false;
	/**
	 * Fixed at five slots, so the banner always gets five pages and five indicator dots.
	 */
	RecommendNews[] recommendNews=new RecommendNews[5];
	TextView recommendTitle;
	
	/******************************自动滚屏***************************************/
	Timer bannerTimer;
	BannerTimerTask bannerTask;
	
	/**
	 * Creates the timer and task only when they are null. A TimerTask cannot be scheduled twice,
	 * so this must not be called while the timer is already running; stopTimer clears both fields
	 * so the next call builds fresh ones.
	 */
	public void startTimer(){
		if(bannerTimer==null){
			bannerTimer=new Timer();
		}
		if(bannerTask==null){
			bannerTask=new BannerTimerTask();
		}
		bannerTimer.schedule(bannerTask, BANNER_INTERVAL, BANNER_INTERVAL);
	}
	
	/**
	 * Cancels and clears both the timer and its task; safe to call when already stopped, since
	 * each is checked for null.
	 */
	public void stopTimer(){
		if(bannerTimer!=null){
			bannerTimer.cancel();
			bannerTimer=null;
		}
		if(bannerTask!=null){
			bannerTask.cancel();
			bannerTask=null;
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class BannerTimerTask extends TimerTask{
		@Override
		public void run() {
			timerHandler.sendMessage(timerHandler.obtainMessage(1));
		}
	}
	
	/**
	 * Pager adapter over a shared list of banner ImageViews; each page object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	public class BannerPagerAdapter extends PagerAdapter{
		List<ImageView> images;
		
		public BannerPagerAdapter(List<ImageView> images){
			this.images=images;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			if(images==null)return null;
			((ViewPager)container).addView(images.get(position));
			return images.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(images==null)return;
			container.removeView(images.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getCount() {
			return images==null?0:images.size();
		}
	}

	/**
	 * Sets paging state and finds the views, but adds no header or footer to the list and sets no
	 * adapter; that happens once the first page arrives.
	 */
	public void initView() {
		page=INITIAL_PAGE;
		loading=false;
		imageLoader=new ImageLoader();
		items=new ArrayList<CompereData>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_specialnews);
		
		footerView=LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		headerView=LayoutInflater.from(this).inflate(R.layout.specialnews_header, null);
		newsAdapter=new NewsAdapter();
		newsList=(ListView) findViewById(R.id.listView);
		newsList.setOnItemClickListener(itemClickListener);
		newsList.setOnScrollListener(scrollListener);
		// Kept invisible until the first page of data has been appended.
		newsList.setVisibility(View.INVISIBLE);
		
		bannerViews=new ArrayList<ImageView>();
		indicatorGroup=(RadioGroup) headerView.findViewById(R.id.radioGroup);
		bannerPager=(MyViewPager) headerView.findViewById(R.id.viewpagegallery);
		recommendTitle=(TextView) headerView.findViewById(R.id.textViewRecommend);
		// The adapter holds the bannerViews list itself, so the images added later show up after
		// notifyDataSetChanged.
		bannerAdapter=new BannerPagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(pageChangeListener);
	}
	
	View.OnClickListener bannerClickListener=new View.OnClickListener() {
		
		@SuppressLint("DefaultLocale")
		@Override
		public void onClick(View v) {
			if(recommendReady){
				String url,type;
				url=recommendNews[v.getId()].link_content;
				type=recommendNews[v.getId()].link_type;
				if(type!=null&&"1".equals(type)){
					Intent intent=new Intent(SpecialNewsActivity.this,NewPopularDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else if(type!=null&&"2".equals(type)){
					Intent intent = new Intent(SpecialNewsActivity.this, SZTVViewThreadActivity.class);
					intent.putExtra("tid", url);
					intent.putExtra("type", "juchang");
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else{
					if (url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
						Intent intent = new Intent(SpecialNewsActivity.this, AdBrowserActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(SpecialNewsActivity.this, SZTVViewThreadActivity.class);
			// The header occupies list position 0, so item i sits at position i+1; tapping
			// position 3 opens items.get(2).
			intent.putExtra("tid", items.get(position - 1).link_content);
			intent.putExtra("type", "juchang");
			startActivity(intent);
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
		setContentView(R.layout.activity_specialnews);
		initView();
		new GoldenProgramTask().execute();
	}

	/**
	 * Loads the current page of programs; the same task serves both the first load and each later
	 * page, branching on page once the result is in.
	 */
	class GoldenProgramTask extends AsyncTask<Object, Object, Void>{
		Dialog loadingDialog=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each run, shared through the activity field with the
			// scroll listener, which reads info.num from it.
			programResponse=new GoldenProgramResponse();
			loadingDialog=LoadingDialogs.create(SpecialNewsActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_get_juchang";
			// The body starts with '&' and carries no uid, unlike the exchange request; time_str
			// is the current epoch time in milliseconds.
			String body="&source=yaoyiyao"+
					"&cflag="+UserSession.getCflag(SpecialNewsActivity.this)+
					"&page="+page+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			WapiUtil.jsonToObject(programResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onGoldenProgramsLoaded(result);
		}
		
		protected void onGoldenProgramsLoaded(Void result){
			if(loadingDialog!=null)loadingDialog.dismiss();
			// Cleared before the status checks, so a failed or empty page still lets the next idle
			// scroll try again.
			loading=false;
			if(programResponse!=null&&"ok".equals(programResponse.status)){
				if(programResponse.data!=null&&programResponse.data.length>0){
					// Runs once, for the first page with data: the footer and header are added
					// before setAdapter, which older ListView versions require.
					if(page==INITIAL_PAGE){
					newsList.addFooterView(footerView, null, false);
					newsList.addHeaderView(headerView,null,true);
					newsList.setAdapter(newsAdapter);
					
					//添加推荐新闻
					for(int i=0;i<recommendNews.length;i++){
						recommendNews[i]=new RecommendNews();
						recommendNews[i].title="测试"+i;
						if(i%2==0){
							recommendNews[i].img="http://portal.example/data/attachment/forum/162049mufmwyivfhyyrmff.jpg_150_150.jpg";
							recommendNews[i].link_content="http://portal.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260405";
						}else{
							recommendNews[i].img="http://portal.example/data/attachment/forum/180217dcpdn252c22lmvvl.jpg_150_150.jpg";
							recommendNews[i].link_content="http://portal.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260131";
						}
					}
					
					if(recommendNews!=null&&recommendNews.length>0){
						// Each dot is 13 by 8 dp, turned into pixels for this screen.
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ToastUtil.dpToPx(SpecialNewsActivity.this, 13.0F), ToastUtil.dpToPx(SpecialNewsActivity.this, 8.0F));
						for(int i=0;i<recommendNews.length;i++){
							RadioButton button=(RadioButton) LayoutInflater.from(SpecialNewsActivity.this).inflate(R.layout.radiobutton, null);
							button.setLayoutParams(params);
							// The dot's id equals its index, so check(0) selects the first dot.
							button.setId(i);
							indicatorGroup.addView(button);
						}
						indicatorGroup.clearCheck();
						indicatorGroup.check(0);
						recommendTitle.setText(recommendNews[0].title);
						
						ImageView view;
						
						for(int i=0;i<recommendNews.length;i++){
							view=new ImageView(SpecialNewsActivity.this);
							view.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageLoader.displayImage(recommendNews[i].img, view);
							view.setId(i);
							view.setOnClickListener(bannerClickListener);
							bannerViews.add(view);
						}
						
						// With more than one page the banner starts rotating; with five pages the
						// timer always starts here.
						if(recommendNews.length>1)startTimer();
						recommendReady=true;
					}
					bannerAdapter.notifyDataSetChanged();
					}
					
					// The footer goes away once the page just loaded is the last one the server
					// reports, for example page 3 when info.num is 3.
					if(page>=programResponse.info.num)newsList.removeFooterView(footerView);
					items.addAll(Arrays.asList(programResponse.data));
					newsAdapter.notifyDataSetChanged();
					newsList.setVisibility(View.VISIBLE);
				}else{
					// An "ok" answer with no data also ends paging by removing the footer.
					newsList.removeFooterView(footerView);
				}
			}else if(programResponse!=null&&"no".equals(programResponse.status)){
				ToastUtil.show(SpecialNewsActivity.this, programResponse.message);
			}
		}
	}
	
	/********************************************滚屏Handler*******************************************/
	@SuppressLint("HandlerLeak")
	Handler timerHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(bannerAdapter!=null&&bannerAdapter.getCount()>0){
				// Steps to the next page and wraps around; with 5 pages, page 4 goes back to 0.
				bannerPager.setCurrentItem((bannerPager.getCurrentItem()+1)%bannerAdapter.getCount());
			}
		}
	};
	
	/**************************************************banner页改变************************************************************/
	ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if(!recommendReady){
				return;
			}
			((RadioButton)indicatorGroup.getChildAt(position)).setChecked(true);
			recommendTitle.setText(recommendNews[position].title);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(final int state) {
			if(bannerAdapter==null||bannerAdapter.getCount()<=0)return;
			switch(state){
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				stopTimer();
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				// Restarts rotation only if a drag stopped it, because startTimer must not
				// reschedule a task that is still running.
				if(bannerTimer==null)startTimer();
				break;
			}
		}
	};
	
	/*******************************************滚动加载************************************************/
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int last=view.getLastVisiblePosition();
				// With the header at position 0, the last item sits at position items.size() and
				// the footer after it; for 10 items, a last visible position of 10 or 11 asks for
				// more.
				if(last>=items.size()&&!loading){
					page++;
					// Past the last page the counter is pulled back to info.num and nothing is
					// loaded.
					if(page>programResponse.info.num){
						page=programResponse.info.num;
					}else{
						loading=true;
						new GoldenProgramTask().execute();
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
	
	public class NewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; callers read items directly.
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
				view=LayoutInflater.from(SpecialNewsActivity.this).inflate(R.layout.tvnews_list_item, null);
				holder.thumbnail=(ImageView) view.findViewById(R.id.imageViewPic);
				holder.titleView=(TextView) view.findViewById(R.id.textViewTitle);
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
