/*
 * Builds the home tab: an auto-advancing banner pager, a notice ticker and up to twenty function
 * buttons whose images and targets come from server theme data. onCreateView wires the views and
 * starts a HomeLoadTask that passes true to the cache-aware loader. After a short delay it runs
 * CheckUpdateTask, which reloads with false only when the server's update time is newer than the
 * saved one. Both load paths end in applyHomeInfo, which rebuilds the banner, indicator dots,
 * notice text, button images and the funcTypes mapping used by openFunction. A Timer posts
 * messages to bannerHandler to step the banner, and updateNoticeIfDue either cycles notices or,
 * after an hour, refetches them.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.c.a.a_2;
import com.belvenix.crypto.Encryptor;
import com.belvenix.response.CheckUpdateResponse;
import com.belvenix.response.GongGaoData;
import com.belvenix.response.HomePageInfoResponse;
import com.belvenix.shakeshake.AdvertisementShakeActivity;
import com.belvenix.shakeshake.AgainstSwindleActivity;
import com.belvenix.shakeshake.CompereActivity;
import com.belvenix.shakeshake.CouponListActivity_V1;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.GrouponActivity;
import com.belvenix.shakeshake.HotNewsActivity;
import com.belvenix.shakeshake.JoinActivity;
import com.belvenix.shakeshake.JuShuoHaoKanActivity;
import com.belvenix.shakeshake.LiveShakeActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MicroCommunityActivity_V1;
import com.belvenix.shakeshake.MyShowActivity;
import com.belvenix.shakeshake.NativeWheelActivity;
import com.belvenix.shakeshake.PresentHallActivity;
import com.belvenix.shakeshake.ProgramSuggestionListActivity;
import com.belvenix.shakeshake.PublicBenefitActivity;
import com.belvenix.shakeshake.ScratchActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.SetupActivity;
import com.belvenix.shakeshake.SpecialNewsActivity;
import com.belvenix.shakeshake.ShakeActivity;
import com.belvenix.shakeshake.ShopActivity_V1;
import com.belvenix.shakeshake.SystemMSGActivity;
import com.belvenix.shakeshake.TourActivity;
import com.belvenix.shakeshake.TrendsetterActivity;
import com.belvenix.shakeshake.UGCActivity;
import com.belvenix.shakeshake.VoteActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageCacheHolder;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageFragment extends Fragment implements View.OnClickListener {
	HomePagerAdapter bannerAdapter;
	List<ImageView> bannerViews;
	/**
	 * First delay and period, in milliseconds, of the banner timer, so an advance message is
	 * posted every 2 seconds while the timer runs.
	 */
	private final int bannerInterval = 2000;
	TextView recommendView;
	RadioGroup indicatorGroup;
	ViewPager bannerPager;
	Timer bannerTimer;
	BannerTimerTask bannerTask;
	/**
	 * Starts as an empty response object so handlers that read homeInfo before the first load
	 * finishes don't dereference null; each HomeLoadTask result replaces it wholesale.
	 */
	HomePageInfoResponse homeInfo = new HomePageInfoResponse();
	private final int pageStep = 1;
	private ImageLoader utilHelper;
	RelativeLayout noticeLayout;
	TextSwitcher noticeSwitcher;
	TextView titleView;
	RelativeLayout mainLayout;
	RelativeLayout topBar;
	a_2 imageLoader = null;
	String packageName;
	/**
	 * Function buttons in lookup order: entry i is the view with tag i+1 and is matched against
	 * theme area i+1 in applyHomeInfo.
	 */
	List<ImageView> numberViews;
	/**
	 * Set when applyHomeInfo runs; updateNoticeIfDue compares the elapsed time against
	 * noticeInterval.
	 */
	long lastNoticeTime;
	boolean movingBack = false;
	/**
	 * Server update time of the data last applied; -1 means none was saved, which shortens the
	 * first update check to 500 ms.
	 */
	private Long lastRequestTime = -1L;
	/**
	 * Server function code per button slot, indexed like numberViews; -1 matches no case in
	 * openFunction, so an unmapped button only logs.
	 */
	int[] funcTypes = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1 };
	Activity activity = null;
	HomeNavigationListener navListener = null;
	/**
	 * One hour in milliseconds (3600 × 1000 = 3,600,000).
	 */
	private final int noticeInterval = 3600 * 1000;
	/**
	 * Index into homeInfo.gonggao of the notice on screen; the notice click handler opens that
	 * same entry.
	 */
	int noticeIndex = 0;

	/**
	 * Callbacks for the title bar's left and right buttons, implemented by the host activity.
	 */
	public interface HomeNavigationListener {
		public void onClickLeftBtn();

		public void onClickRightBtn();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The cast is checked here so an activity that doesn't implement HomeNavigationListener
		// fails at attach time instead of at the first button click.
		try {
			navListener = (HomeNavigationListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnClickImageViewListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide property read by HttpURLConnection, so later requests open a fresh
		// connection instead of reusing a kept-alive one.
		System.setProperty("http.keepAlive", "false");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_page, container,
				false);
		initViews(view);
		// The -1 check below treats -1 as "no saved update time" for the key that applyHomeInfo
		// writes.
		lastRequestTime = UserSession.loadLong(activity, "lastRequest2");

		HomeLoadTask dataTask = new HomeLoadTask();
		// The true argument reaches WapiUtil.loadWithCache as its last parameter; the reload
		// triggered by CheckUpdateTask passes false instead.
		dataTask.execute(true);
		// Delay before the update check: 5000 ms normally, 500 ms when no update time was saved,
		// so a first run checks for new data after half a second.
		int delay = 5000;
		if (-1 == lastRequestTime) {
			delay = 500;
		}
		if (ToastUtil.isNetworkAvailable(activity)) {
			// The Handler binds to the calling UI thread's looper, so the runnable and the
			// AsyncTask it starts are created on the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CheckUpdateTask updateTask = new CheckUpdateTask();
					updateTask.execute();
				}
			}, delay);
		} else {
			Toast.makeText(activity, "网络已断开...", Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	/**
	 * Fills every view field used later; it must run before any load task finishes, because
	 * applyHomeInfo and the notice task write into these views.
	 */
	public void initViews(View view) {
		activity = getActivity();
		imageLoader = ImageCacheHolder.getCache(activity);
		mainLayout = (RelativeLayout) view.findViewById(R.id.main);
		packageName = activity.getPackageName();
		utilHelper = new ImageLoader();
		recommendView = (TextView) view.findViewById(R.id.textViewRecommend);
		indicatorGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		
		bannerViews = new ArrayList<ImageView>();
		bannerPager = (ViewPager) view
				.findViewById(R.id.viewpagegallery);
		bannerAdapter = new HomePagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));

		titleView = (TextView) view.findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_homepage_interaction);
		view.findViewById(R.id.buttonright).setOnClickListener(this);
		view.findViewById(R.id.imageviewleft).setOnClickListener(this);
		view.findViewById(R.id.textViewChannel).setOnClickListener(this);
		numberViews = new ArrayList<ImageView>();
		// 按资源名 imageViewNum1..20 反射查找首页按键
		for (int i = 1; i <= 20; i++) {
			// Each found button gets its 1-based position as tag; onClick converts it back to a
			// funcTypes index by subtracting 1.
			try {
				Field field = R.id.class.getDeclaredField("imageViewNum" + i);
				int resId = field.getInt(null);
				ImageView numberView = (ImageView) view.findViewById(resId);
				numberView.setOnClickListener(this);
				numberView.setTag(i);
				numberViews.add(numberView);
				numberViews.contains(numberView);
			} catch (Exception e) {
				e.printStackTrace();
				// Stops at the first id that is missing or fails, so numberViews holds only
				// consecutive buttons 1..n; if imageViewNum5 is absent, buttons 6 to 20 are never
				// wired.
				break;
			}
		}
		
		// 呐喊 公告条
		noticeLayout = (RelativeLayout) view.findViewById(R.id.rl_notice);
		noticeLayout.setOnClickListener(this);
		noticeSwitcher = (TextSwitcher) view.findViewById(R.id.textSwitcher);
		// The factory supplies the TextViews the switcher alternates between, each limited to two
		// lines.
		noticeSwitcher.setFactory(noticeViewFactory);
	}
	View.OnClickListener imageClickListener = new BannerClickListener(this);

	/**
	 * Counts the entries of /sys/devices/system/cpu that CpuDirFilter accepts; listFiles returns
	 * null when the directory can't be listed, and the resulting exception makes the count fall
	 * back to 1.
	 */
	private int countCpuCores() {
		int cores;
		try {
			cores = new File("/sys/devices/system/cpu/")
					.listFiles(new CpuDirFilter(this)).length;
		} catch (Exception e) {
			e.printStackTrace();
			cores = 1;
		}
		return cores;
	}

	/**
	 * Asks the server for its latest content update time and starts a network reload only when
	 * that time is newer than lastRequestTime.
	 */
	class CheckUpdateTask extends AsyncTask<Boolean, Void, Void> {
		private CheckUpdateResponse updateResponse;
		private String postParams;
		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateResponse = new CheckUpdateResponse();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// 更新时间
			postParams = "pos=tv";
			String urlString = "http://api.shaketv.example/checkup.php?pos=tv";
			response = WapiUtil.postQuery(urlString, postParams);
			// Fills updateResponse in place; data and status stay as the constructor left them
			// when the response can't be parsed.
			WapiUtil.jsonToObject(updateResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != updateResponse.data && "ok".equals(updateResponse.status)) {
				boolean needUpdate = false;
				// Example: saved 100, server 120, so lastRequestTime becomes 120 and a reload
				// runs; a server time of 100 or less leaves the current content in place.
				if (lastRequestTime < updateResponse.data.uptime) {
					lastRequestTime = updateResponse.data.uptime;
					needUpdate = true;
				}
				if (needUpdate) {
					HomeLoadTask task = new HomeLoadTask();
					task.execute(false);
				}
			} else if (null != updateResponse.data && "no".equals(updateResponse.status)) {
				// Only a "no" status with data present is logged; other failures are passed over
				// silently.
				Log.e("检查更新时间", updateResponse.message);
			}
		}
	}

	/**
	 * Requests the same endpoint as HomeLoadTask but copies only the notices into homeInfo,
	 * leaving the banner and buttons as they are.
	 */
	private class NoticeLoadTask extends AsyncTask<Object, Void, Void> {

		HomePageInfoResponse noticeResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noticeResponse = new HomePageInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String urlString = "http://api.shaketv.example/plugin.php?id=cutv_shake:api_get_rediantuijian";
			String postParams = "source=yaoyiyao&device=android&v=1&cflag="
					+ UserSession.getCflag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String response = WapiUtil.postQuery(urlString, postParams);
			WapiUtil.jsonToObject(noticeResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty or missing notice list hides the whole notice bar rather than showing a
			// blank line.
			if (noticeResponse == null || noticeResponse.gonggao == null
					|| noticeResponse.gonggao.length <= 0) {
				noticeSwitcher.setText("");
				noticeLayout.setVisibility(View.GONE);
			} else {
				noticeLayout.setVisibility(View.VISIBLE);
				// Restarts the ticker at the first title, keeping noticeIndex within the new
				// array's bounds.
				noticeIndex = 0;
				noticeSwitcher.setText(noticeResponse.gonggao[0].title);
				int size = noticeResponse.gonggao.length;
				// Builds a fresh array of title, tid, linktype and link_content, which are exactly
				// the fields updateNoticeIfDue and the notice click read.
				homeInfo.gonggao = new GongGaoData[size];
				for (int i = 0; i < size; i++) {
					homeInfo.gonggao[i] = new GongGaoData();
					homeInfo.gonggao[i].title = noticeResponse.gonggao[i].title;
					homeInfo.gonggao[i].tid = noticeResponse.gonggao[i].tid;
					homeInfo.gonggao[i].linktype = noticeResponse.gonggao[i].linktype;
					homeInfo.gonggao[i].link_content = noticeResponse.gonggao[i].link_content;
				}
			}
		}
	}

	/**
	 * Loads the full home payload (banner, notices, theme, ad) and hands it to applyHomeInfo on
	 * the UI thread.
	 */
	class HomeLoadTask extends
			AsyncTask<Boolean, Void, Void> {
		HomePageInfoResponse homeResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			homeResponse = new HomePageInfoResponse();
		}

		@Override
		protected Void doInBackground(Boolean... isloadcacheresult) {
			String url = "http://api.shaketv.example/plugin.php?id=cutv_shake:api_get_rediantuijian";
			String post = "source=yaoyiyao&device=android&v=1&cflag="
					+ UserSession.getCflag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			// Cache key made of the endpoint, a fixed marker and the cflag, so each cflag value
			// gets its own cached response.
			String cacheurl = "http://api.shaketv.example/plugin.php?id=cutv_shake:api_get_rediantuijian" + "homepagefragment" + UserSession.getCflag(activity);
			String	information=WapiUtil.loadWithCache(url, post, activity, cacheurl, isloadcacheresult[0]);
			WapiUtil.jsonToObject(homeResponse, information);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Replaces homeInfo even if the request failed; applyHomeInfo then returns early
			// unless the status is "ok".
			homeInfo = homeResponse;
			applyHomeInfo();
		}

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Any scroll movement stops the auto-advance timer.
			stopBannerTimer();
		}

		@Override
		public void onPageSelected(int arg0) {
			indicatorGroup.clearCheck();
			if (homeInfo.data != null && homeInfo.data.length > 0) {
				// The current item is reduced modulo the banner count to pick the indicator dot
				// and title; with 3 banners, item 5 selects dot 2, which works because
				// applyHomeInfo gives dot i the id i.
				indicatorGroup.check(bannerPager.getCurrentItem()
						% homeInfo.data.length);
				recommendView.setText("");
				int pos = bannerPager.getCurrentItem() % homeInfo.data.length;
				recommendView.setText(homeInfo.data[pos].title);
			} else {
				return;
			}
			if (arg0 % homeInfo.data.length == 0) {
				if (!bannerAdapter.isViewFromObject(bannerPager.getChildAt(0), imageClickListener)) {
					Log.e("pageChangeListener", arg0+"---->arg0的值！！！");
					Log.e("pageChangeListener", arg0%homeInfo.data.length+"---->数据异常，进行校正");
					return;
				}else {
					return;
				}
			}
			
			startBannerTimer();
		}
	};

	/**
	 * Lazily creates the timer and task. A TimerTask can be scheduled only once, so
	 * stopBannerTimer must run before calling this again; applyHomeInfo does so before rebuilding.
	 */
	public void startBannerTimer() {
		if (bannerTimer == null) {
			bannerTimer = new Timer();
		}
		if (bannerTask == null) {
			bannerTask = new BannerTimerTask();
		}
		bannerTimer.schedule(bannerTask, bannerInterval, bannerInterval);
	}

	/**
	 * Runs on the Timer's own thread, so it only posts message 1 to bannerHandler instead of
	 * touching views directly.
	 */
	public class BannerTimerTask extends TimerTask {

		@Override
		public void run() {
			bannerHandler.sendMessage(bannerHandler.obtainMessage(1));
		}
	}

	/**
	 * One page per ImageView in the list. instantiateItem adds the view itself and returns it as
	 * the page key, which isViewFromObject then matches by identity.
	 */
	public class HomePagerAdapter extends PagerAdapter {
		List<ImageView> views;

		public HomePagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (views == null) {
				return null;
			}
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (views == null) {
				return;
			}
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			if (views == null) {
				return 0;
			}
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Receives the message-1 ticks that BannerTimerTask posts.
	 */
	Handler bannerHandler = new SwitchHandler(this);

	/**
	 * 按首页按键位置打开对应功能
	 */
	public void openFunction(int index) {
		// index is the 0-based button position; anything outside funcTypes is logged and ignored.
		if (index < 0 || index >= funcTypes.length) {
			Log.i("HomePageFragment", "主页按键index异常！ index = " + index);
			return;
		}
		String funcName = "";
		// Dispatches on the server-assigned function code for that slot, not on the button
		// position, so the same button can open different screens after a reload.
		switch (funcTypes[index]) {
		case 1:
			funcName = "摇积分";
			// A negative uid means no user is signed in, so the login screen opens instead of the
			// feature.
			if (UserSession.getUid(activity) < 0) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Intent intent = new Intent(activity, ShakeActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

			break;
		case 2:
			funcName = "爱心商城";
			Intent shopIntent = new Intent(activity, ShopActivity_V1.class);
			startActivity(shopIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 3:
			if (UserSession.getUid(activity) < 0) {
				ToastUtil.showToast(activity, "请先登录才能参与刮刮乐！");
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				funcName = "刮刮乐";
				Intent intent = new Intent(activity, ScratchActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;
		case 4:
			if (UserSession.getUid(activity) < 0) {
				ToastUtil.showToast(activity, "请先登录才能参与大转盘！");
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				funcName = "大转盘";
				Intent intent = new Intent(activity, NativeWheelActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

			break;
		case 5:
			if (UserSession.getUid(activity) < 0) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				funcName = "个人中心";
				((FrameActivity) activity).tabs.check(R.id.rb_mine);
			}

			break;
		case 6:
			funcName = "节目导视";
			Intent guideIntent = new Intent(activity, ServiceWebViewActivity.class);
			String strUrl = "http://live.tvstation.example:7337/program/p.html";
			guideIntent.putExtra("url", strUrl);
			guideIntent.putExtra("title", "节目导视");
			startActivity(guideIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

			break;
		case 7:
			funcName = "主持人";
			Intent compereIntent = new Intent(activity, CompereActivity.class);
			startActivity(compereIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 8:
			funcName = "调查投票";
			Intent voteIntent = new Intent(activity, VoteActivity.class);
			startActivity(voteIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 9:
			funcName = "意见反馈";
			Intent communityIntent = new Intent(activity, MicroCommunityActivity_V1.class);
			startActivity(communityIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 10:
			funcName = "节目点评";
			Intent suggestionIntent = new Intent(activity,
					ProgramSuggestionListActivity.class);
			startActivity(suggestionIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

			break;
		case 11:
			funcName = "新闻报料";
			Intent ugcIntent = new Intent(activity, UGCActivity.class);
			startActivity(ugcIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 12:
			funcName = "活动";
			Intent joinIntent = new Intent(activity, JoinActivity.class);
			startActivity(joinIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 13:
			funcName = "礼品展厅";
			Intent presentHallIntent = new Intent(activity, PresentHallActivity.class);
			startActivity(presentHallIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 14:
			funcName = "信息公告";
			Intent messageIntent = new Intent(activity, SystemMSGActivity.class);
			startActivity(messageIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 15:
			((FrameActivity) activity).startTVFragment();
			funcName = "电视";
			break;
		case 16:
			((FrameActivity) activity).tabs.check(R.id.rb_service);
			funcName = "服务";
			break;
		case 17:
			funcName = "团购";
			Intent grouponIntent = new Intent(activity, GrouponActivity.class);
			grouponIntent.putExtra("type", 2);
			startActivity(grouponIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		// Codes 18 and 19 open the same screen.
		case 18:
		case 19:
			funcName = "反诈骗";
			Intent swindleIntent = new Intent(activity, AgainstSwindleActivity.class);
			startActivity(swindleIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 20:
			funcName = "黄金剧场";
			Intent specialNewsIntent = new Intent(activity, SpecialNewsActivity.class);
			startActivity(specialNewsIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 21:
			funcName = "鞠说好看";
			Intent juShuoIntent = new Intent(activity, JuShuoHaoKanActivity.class);
			startActivity(juShuoIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 22:
			funcName = "第一团购帮";
			Intent grouponHelpIntent = new Intent(activity, GrouponActivity.class);
			grouponHelpIntent.putExtra("type", 4);
			startActivity(grouponHelpIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 24:
			funcName = "兑奖区";
			Intent couponIntent = new Intent(activity, CouponListActivity_V1.class);
			startActivity(couponIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;

		case 26:
			funcName = "现场摇";
			if (UserSession.getUid(activity) < 0) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Intent intent = new Intent(activity, LiveShakeActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

			break;
		case 27:
			funcName = "摇奖品";
			if (UserSession.getUid(activity) < 0) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Intent intent = new Intent(activity, AdvertisementShakeActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

			break;

		case 28:
			funcName = "麦秀";
			Intent myShowIntent = new Intent(activity, MyShowActivity.class);
			startActivity(myShowIntent);
			// This case starts its activity without the slide transition used by the other cases.
			break;

		case 30:
			// Starting URL with an empty q parameter; it is kept as is when encryption throws.
			String webUrl = "http://api.shaketv.example/peopleservice/lamaxiu/index.php?q=";
			if (UserSession.getUid(activity) >= 0) {
				// The signed-in payload adds username and uid to the cflag and a millisecond
				// timestamp; the signed-out branch below omits both.
				String text_str = "source=yaoyiyao&cflag="
						+ UserSession.getCflag(activity) + "&username="
						+ UserSession.getUserName(activity) + "&uid="
						+ UserSession.getUid(activity) + "&time_str="
						+ Long.toString(System.currentTimeMillis());
				Encryptor encryptor = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				String enc_text = null;
				try {
					enc_text = encryptor.encrypt(text_str);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != enc_text) {
					// 这里 把加号替换下
					String escaped = enc_text.replace("+", "_cutv_");
					webUrl = "http://api.shaketv.example/peopleservice/lamaxiu/index.php?q=" + escaped;
				}
			} else {
				String text_str = "source=yaoyiyao&cflag="
						+ UserSession.getCflag(activity) + "&time_str="
						+ Long.toString(System.currentTimeMillis());
				Encryptor encryptor = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				String enc_text = null;
				try {
					enc_text = encryptor.encrypt(text_str);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != enc_text) {
					// 这里 把加号替换下
					String escaped = enc_text.replace("+", "_cutv_");
					webUrl = "http://api.shaketv.example/peopleservice/lamaxiu/index.php?q=" + escaped;
				}
			}
			Log.i("HomePageFragment", "urlString = " + webUrl);
			Intent momShowIntent = new Intent(activity, ServiceWebViewActivity.class);
			momShowIntent.putExtra("title", "辣妈萌娃秀");
			momShowIntent.putExtra("url", webUrl);
			startActivity(momShowIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			funcName = "辣妈萌娃秀";
			break;

		case 31:
			funcName = "热点新闻";
			Intent hotNewsIntent = new Intent(activity, HotNewsActivity.class);
			// Sends the 1-based button number as a string, e.g. button index 2 sends "3".
			hotNewsIntent.putExtra("index", (index + 1) + "");
			startActivity(hotNewsIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
			
		case 32:
			funcName = "天下潮人";
			Intent trendsetterIntent = new Intent(activity, TrendsetterActivity.class);
			startActivity(trendsetterIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break; 
			
		case 33:
			funcName = "公益";
			Intent publicBenefitIntent = new Intent(activity, PublicBenefitActivity.class);
			startActivity(publicBenefitIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case 34:
			funcName = "旅游";
			Intent tourIntent = new Intent(activity, TourActivity.class);
			startActivity(tourIntent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break; 

		default:
			Log.i("HomePageFragment", "服务器数据异常！---" + funcTypes[index]);
		}
		TextUtils.isEmpty(funcName);
	}

	/**
	 * Cancelling the timer here stops further advance messages from reaching bannerHandler after
	 * the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopBannerTimer();
		ToastUtil.releaseResources();
	}

	/**
	 * Rebuilds every home view from homeInfo; with a null object or a status other than "ok" it
	 * returns and the current screen stays unchanged.
	 */
	private void applyHomeInfo() {
		if (homeInfo == null || !"ok".equals(homeInfo.status)) {
			return;
		}
		stopBannerTimer();
		recommendView.setText("");
		indicatorGroup.removeAllViews();

		// A new list and adapter replace the old ones rather than clearing them, so the pager
		// drops all previous pages at once.
		bannerViews = new ArrayList<ImageView>();
		bannerAdapter = new HomePagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);

		if (homeInfo.data != null && homeInfo.data.length > 0) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ToastUtil.dpToPx(activity, 13.0F), ToastUtil.dpToPx(activity, 8.0F));
			for (int i = 0; i < homeInfo.data.length; i++) {
				RadioButton button = (RadioButton) LayoutInflater
						.from(activity).inflate(R.layout.radiobutton, null);
				button.setLayoutParams(params);
				// Giving dot i the id i lets check(i) select a dot directly by banner position.
				button.setId(i);
				indicatorGroup.addView(button);
			}
			indicatorGroup.clearCheck();
			indicatorGroup.check(0);

			recommendView.setText(homeInfo.data[0].title);

			for (int i = 0; i < homeInfo.data.length; i++) {
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(view, homeInfo.data[i].img);
				view.setId(i);
				view.setOnClickListener(imageClickListener);
				bannerViews.add(view);
			}
			// The timer is started only when there is more than one banner to cycle through.
			if (homeInfo.data != null && homeInfo.data.length > 1) {
				startBannerTimer();
			}
			// The update time is saved only when banner data is present; an empty banner list
			// leaves the stored time as it was.
			UserSession.saveLong(activity, "lastRequest2", lastRequestTime);
		}
		bannerAdapter.notifyDataSetChanged();
		lastNoticeTime = System.currentTimeMillis();
		if (homeInfo.gonggao == null || homeInfo.gonggao.length <= 0) {
			noticeSwitcher.setText("");
			noticeLayout.setVisibility(View.GONE);
		} else {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeIndex = 0;
			noticeSwitcher.setText(homeInfo.gonggao[0].title);
		}

		Animation in = AnimationUtils.loadAnimation(activity,
				R.anim.push_right_in);
		Animation out = AnimationUtils.loadAnimation(activity,
				R.anim.push_left_out);

		noticeSwitcher.setInAnimation(in);
		noticeSwitcher.setOutAnimation(out);
		// For each button, the first theme entry with area == position + 1 sets its function code
		// and image, and marks it visible. Unmatched slots keep their previous funcTypes value.
		if (homeInfo.theme != null && homeInfo.theme.length > 0) {
			for (int i = 0; i < numberViews.size(); i++) {
				boolean flag = false;
				for (int j = 0; j < homeInfo.theme.length; j++) {
					if (i + 1 == homeInfo.theme[j].area) {
						funcTypes[i] = homeInfo.theme[j].func;
						imageLoader.displayImage(numberViews.get(i),
								homeInfo.theme[j].img);
						flag = true;
						break;
					}
				}
				if (flag) {
					numberViews.get(i).setVisibility(View.VISIBLE);
				} else if (i % 2 == 0) {
					numberViews.get(i).setVisibility(View.GONE);
				} else if (numberViews.get(i - 1).getVisibility() != View.VISIBLE) {
					numberViews.get(i).setVisibility(View.GONE);
				} else {
					numberViews.get(i).setVisibility(View.INVISIBLE);
				}
			}
			int coreCount = countCpuCores();
			if (coreCount == 1) {
				Log.i("HomePageFragment", "单核手机！");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1800);
			} else {
				Log.i("HomePageFragment", coreCount + "核手机！");
			}
		}

		String cflag = UserSession.getCflag(activity);
		String cFlagPath = ToastUtil.baseDir + "/" + cflag;
		String adPath = ToastUtil.adDir + "/" + cflag;

		// When an ad image is named and not yet stored under adPath, the old file is removed and
		// the new one downloaded; an ad without an image deletes the stored file.
		if (homeInfo.ad != null && !"".equals(homeInfo.ad.image)) {
			if (ToastUtil.isFileExists(homeInfo.ad.image, adPath)) {
				Log.i("HomePageFragment", "已经存在广告图片!");
			} else {
				Log.i("HomePageFragment", "不存在广告图片!");

				ToastUtil.deleteFile(adPath);
				ToastUtil.downloadFile(homeInfo.ad.image, adPath);
			}
			// The display duration is saved only when the server sends a non-empty value;
			// otherwise the previously saved duration remains.
			if (homeInfo.ad.duration != null
					&& !"".equals(homeInfo.ad.duration)) {
				UserSession.saveDuration(activity, homeInfo.ad.duration);
			}
		} else {
			Log.i("HomePageFragment", "删除广告图片");
			ToastUtil.deleteFile(adPath);
		}
	}

	/**
	 * Both objects are cancelled and nulled so the next startBannerTimer builds a fresh timer and
	 * task.
	 */
	public void stopBannerTimer() {
		if (bannerTimer != null) {
			bannerTimer.cancel();
			bannerTimer = null;
		}

		if (bannerTask != null) {
			bannerTask.cancel();
			bannerTask = null;
		}
	}

	/**
	 * 判断通知条是否更新
	 * 
	 * @return true代表更新了，false代表没有到时间
	 */
	public boolean updateNoticeIfDue() {
		// With lastNoticeTime still 0 before any load, the first call always refetches. After
		// that, a refetch happens once more than an hour has passed since the last one.
		if (System.currentTimeMillis() - lastNoticeTime > noticeInterval) {
			lastNoticeTime = System.currentTimeMillis();
			loadHomeData();
			Log.i("HomePageFragment", "homepagefragment -- isTime2UpdateNotice---true");
			return true;
		}
		if (homeInfo != null && homeInfo.gonggao != null && homeInfo.gonggao.length > 1) {
			// Advances and wraps the notice index: with 3 notices, index 2 goes back to 0. A
			// single notice stays put.
			noticeIndex++;
			if (noticeIndex > homeInfo.gonggao.length - 1) {
				noticeIndex = 0;
			}
			noticeSwitcher.setText(homeInfo.gonggao[noticeIndex].title);
		}
		return false;
	}

	/**
	 * Starts NoticeLoadTask, which refreshes only homeInfo.gonggao and the notice bar.
	 */
	public void loadHomeData() {
		NoticeLoadTask noticeTask = new NoticeLoadTask();
		noticeTask.execute();
	}

	ViewSwitcher.ViewFactory noticeViewFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			TextView t = new TextView(activity);
			t.setMaxLines(2);
			return t;
		}
	};

	
	/**
	 * Returns the banner's link_content. For a signed-in user it appends "&q=" and the encrypted
	 * session string with '+' replaced by the marker. pos must be a valid index into
	 * homeInfo.data.
	 */
	public String getSignedLinkUrl(int pos) {
		String linkUrl = homeInfo.data[pos].link_content;
		if (UserSession.getUid(activity) >= 0) {
			String original = "source=yaoyiyao&cflag="
					+ UserSession.getCflag(activity) + "&username="
					+ UserSession.getUserName(activity) + "&uid="
					+ UserSession.getUid(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			Encryptor encryptor = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
			String encrypted = null;
			try {
				encrypted = encryptor.encrypt(original);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != encrypted) {
				// 这里 把加号替换下
				String escaped = encrypted.replace("+", "_cutv_");
				// The plain link is returned when the user is signed out or encryption fails.
				return linkUrl + "&q=" + escaped;
			}
		}
		return linkUrl;
	}

	@Override
	public void onClick(View view) {
		// The switch covers the title-bar and notice views; function buttons are handled after it
		// by their membership in numberViews.
		int viewId = view.getId();
		switch (viewId) {
		case R.id.imageviewleft:
		case R.id.textViewChannel:
			// Either of these flags in ToastUtil makes the left button do nothing.
			if (ToastUtil.blockLeftA || ToastUtil.blockLeftB) {
				break;
			}
			// When this flag is set, the left button closes the host activity instead of calling
			// the listener.
			if (ToastUtil.finishOnLeft) {
				activity.finish();
				break;
			}

			if (navListener != null) {
				navListener.onClickLeftBtn();
			} else {
				int[] pos = new int[2];
				topBar.getLocationOnScreen(pos);
			}
			break;

		case R.id.buttonright:
			if (navListener != null) {
				navListener.onClickRightBtn();
			} else {
				Intent intent = new Intent(activity, SetupActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rl_notice:
			if (homeInfo.gonggao == null || homeInfo.gonggao.length <= 0) {
				break;
			}
			// A "link" notice opens its link_content in a web view; any other linktype opens a
			// list screen keyed by the notice's tid.
			if ("link".equals(homeInfo.gonggao[noticeIndex].linktype)) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url",
						homeInfo.gonggao[noticeIndex].link_content);
				intent.putExtra("news_title", homeInfo.gonggao[noticeIndex].title);
				intent.putExtra("isshare", true);
				intent.putExtra("title", "信息公告");
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, DemandListActivity.class);
				intent.putExtra("title", homeInfo.gonggao[noticeIndex].title);
				intent.putExtra("tid", homeInfo.gonggao[noticeIndex].tid);
				startActivity(intent);
			}
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		}
		// The tag set in initViews is 1-based, so subtracting 1 gives the funcTypes index.
		if (numberViews.contains(view)) {
			openFunction(((Integer) view.getTag()) - 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService is paused and resumed in step with this fragment's own lifecycle.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
