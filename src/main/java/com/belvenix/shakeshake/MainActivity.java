/*
 * Splash screen that resets process-wide state, loads the news list and a launch ad, and then
 * posts MainActivityOpenFrameRunnable. onCreate clears cached responses held in static WapiUtil
 * fields, sets the storage paths in ToastUtil and the cflag, then starts NewsLoadTask and, after
 * one second, a MainActivityLoadRunnable. Each finished load increments requestCount, and
 * scheduleSplash acts only when that count is 2. Offline, the count is raised up front and the
 * news list is read in silent mode, so the news load alone completes it.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.AdsResponse;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.service.CacheClearTask;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageCacheHolder;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.Random;

public class MainActivity extends Activity {
	
    private Activity activity;
    TVResponse_V1 tvResponse;

    /**
     * Total splash time in milliseconds. scheduleSplash overwrites it with the time still
     * remaining.
     */
    int splashDelay = 3000;

    private Long lastRequestTime = 0L;
    private ImageView adsImage;
    /**
     * Finished startup loads, raised by NewsLoadTask, AdsLoadTask and, when offline, once in
     * onCreate; scheduleSplash waits for exactly 2.
     */
    private int requestCount = 0;
    
    /**
     * Asks the alarm service to launch MainActivity one second from now, then finishes and kills
     * the current process, so the new launch starts with fresh static state.
     */
    final void restartApp() {
    	Intent intent = new Intent();
    	intent.setClassName("com.belvenix.shakeshakehz", "com.belvenix.shakeshake.MainActivity");
    	PendingIntent restartIntent = PendingIntent.getActivity(
    		getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
    	AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
    		restartIntent); // 1秒钟后重启应用
    	finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 新闻与广告两个请求都完成后，补足剩余的启动页停留时间
    final void scheduleSplash() {
        if(requestCount==2) {
            // Tops the wait up to splashDelay from launch. If 1200 ms have passed since
            // launchTime, the runnable is posted after 3000 - 1200 = 1800 ms. If 3500 ms have
            // passed, it is posted with no delay.
            if(System.currentTimeMillis()- ToastUtil.launchTime<splashDelay) {
                splashDelay-= (System.currentTimeMillis()- ToastUtil.launchTime);
            } else {
                splashDelay=0;
            }
            new Handler().postDelayed(new MainActivityOpenFrameRunnable(this), splashDelay);
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.setContentView(R.layout.activity_main_v2);
        adsImage = (ImageView) this.findViewById(R.id.iv_main_ads);
        // When UserSession reports the cache is due for clearing, the UI thread waits one second
        // and then starts CacheClearTask with a MainActivityCallback.
        if(UserSession.shouldClearCache(getApplicationContext())) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            new CacheClearTask(this, new MainActivityCallback(this), false).execute();
        }
        // Recorded after any cache-clear wait, so scheduleSplash measures the splash from this
        // point.
        ToastUtil.launchTime= System.currentTimeMillis();
        // These static responses and paging values outlive activities in the same process, so they
        // are reset to make this launch load fresh data.
        WapiUtil.shopItemList=null;
	 	WapiUtil.shopDataList = null;
	 	WapiUtil.serviceResponse = null;
	 	WapiUtil.tvResponse = null;
	 	WapiUtil.tvResponseV1 = null;
	 	
	 	WapiUtil.shopListResponse = null;
	 	WapiUtil.shopListResponseV1 = null;
        WapiUtil.pageNum=1;
        WapiUtil.currentIndex=-1;

        // App paths hang off rootPath on external storage, e.g. adDir is rootPath + "/ad" and the
        // avatar is rootPath/<userHeadDirName>/userhead.jpg. rootDir names a separate folder.
        ToastUtil.rootPath = Environment.getExternalStorageDirectory().getPath()+"/zhhz";
        ToastUtil.rootDir = Environment.getExternalStorageDirectory().getPath()+"/shakeshakehz";
        ToastUtil.cacheDir = ToastUtil.rootPath+"/"+ToastUtil.cacheDirName;
        ToastUtil.baseDir = ToastUtil.rootPath;
        ToastUtil.adDir = ToastUtil.rootPath+"/ad";
        ToastUtil.sdCardPath = ToastUtil.rootPath;
        ToastUtil.iconDirPath = ToastUtil.rootPath+"/icon/";

		ToastUtil.makeDir("/zhhz");
		ToastUtil.makeDir("/zhhz/"+ToastUtil.imageDirName);
		ToastUtil.makeDir("/zhhz/"+ToastUtil.cacheDirName);
		ToastUtil.makeDir("/zhhz/"+ToastUtil.photoDirName);
		ToastUtil.makeDir("/zhhz/"+ToastUtil.userHeadDirName);
		ToastUtil.makeDir("/zhhz/"+ToastUtil.postPhotoDirName);
		ToastUtil.makeDir("/zhhz/"+ToastUtil.downloadDirName);
		ToastUtil.photoTempPath = ToastUtil.rootPath+"/"+ToastUtil.photoDirName+"/takephototemp.jpg";
		ToastUtil.postPhotoTempPath = ToastUtil.rootPath+"/"+ToastUtil.postPhotoDirName+"/takephototemp.jpg";
		ToastUtil.userHeadTempPath = ToastUtil.rootPath+"/"+ToastUtil.userHeadDirName+"/userheadtemp.jpg";
		ToastUtil.userHeadPath = ToastUtil.rootPath+"/"+ToastUtil.userHeadDirName+"/userhead.jpg";
		ToastUtil.avatarImagePath = ToastUtil.userHeadPath;
		ToastUtil.cameraImagePath = ToastUtil.photoTempPath;
		ToastUtil.cameraPhotoPath = ToastUtil.postPhotoTempPath;
		// Writes the launcher icon as icon.png under rootPath/icon.
		ToastUtil.saveBitmap(BitmapFactory.decodeResource(
				getResources(), com.widget.x5web.me.R.drawable.ic_launcher), ToastUtil.rootPath+"/icon", "icon.png");
        
        // Stored before any load starts, because AdsLoadTask and later login requests put the
        // cflag into their post bodies.
        UserSession.setCflag(this,"zhhz");
        
        if(ToastUtil.isNetworkAvailable(this)){
        	new NewsLoadTask(false).execute();
        	new Handler().postDelayed(new MainActivityLoadRunnable(this), 1000);  	
    	} else{
    		// Offline, this increment stands in for the ad load that is never counted, so the news
    		// load alone brings the count to 2.
    		requestCount++;
    		new NewsLoadTask(true).execute();
    		ToastUtil.showToast(activity, "网络已断开...");
    	
    	}
        //生成设备号
        String deviceId = UserSession.getDeviceId(MainActivity.this);
        // Made once and kept in UserSession: six random digits zero-padded, the fixed text 699,
        // then the last six digits of the current millisecond time. Random 4821 at a time ending
        // in 123456 gives 004821699123456.
        if (null == deviceId || "".equals(deviceId)) {
        	Random random = new Random();
        	int randomDigits = random.nextInt(1000000);
        	String timeStr = String.valueOf(System.currentTimeMillis());
        	String timeDigits = timeStr.substring(timeStr.length()-6, timeStr.length());
        	deviceId = String.format("%06d699%s", randomDigits, timeDigits);
        	UserSession.setDeviceId(MainActivity.this, deviceId);
        }
    
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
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

		private class NewsLoadTask extends AsyncTask<Object, Integer, Void> {

        /**
         * Passed to WapiUtil.loadCachedValue; onCreate sets it true only when no network is
         * available.
         */
        private boolean silent;
        public NewsLoadTask(boolean silent) {
    		super();
            this.silent = silent;
    	}
        
        protected Void loadNews(Object... params) {
            // The id and page number are fixed, so every launch asks for page 1 of the same list.
            String url = String.format("http://img.tvnews.example/hz_newslist-%s-%d.json", "34182", 1);
            String responseStr = WapiUtil.loadCachedValue(url, activity, silent);
            WapiUtil.jsonToObject(tvResponse, responseStr);
            return null;
        }

        protected void onNewsLoaded(Void v) {
            // Counts the load as finished even when no news came back, so the splash can still
            // proceed.
            requestCount++;

            // lastRequestTime is stored under "lastRequest" only when the reply has recommended
            // news.
            if (tvResponse.recommend_news != null && tvResponse.recommend_news.length > 0) {
                UserSession.putLong(activity, "lastRequest", lastRequestTime);
            }

            scheduleSplash();
        }

        @Override
        protected void onPostExecute(final Void result) {
        	this.onNewsLoaded(result);
        }

        @Override
        protected Void doInBackground(Object... params) {
      		return this.loadNews(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh TVResponse_V1 is made on the UI thread before each run, since loadNews and
            // onNewsLoaded both use whatever this field holds.
            tvResponse=new TVResponse_V1();
        }
    }

	public class AdsLoadTask extends AsyncTask<Boolean, Integer, Void> {

		final MainActivity activity = MainActivity.this;

		private AdsResponse adsResponse;

		protected Void loadAds(Boolean... params) {
			String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_front_in_ad";
			String postBody = new StringBuffer().append("source=").append("yaoyiyao").append("&cflag=").append(UserSession.getCflag(activity)).toString();
			String responseStr = WapiUtil.postQuery(url, postBody);
			WapiUtil.jsonToObject(adsResponse, responseStr);
			return null;
		}

		protected void onAdsLoaded(Void result) {
			super.onPostExecute(result);
			// The count rises whether or not an ad came back. On success the method returns right
			// after passing the image to the cache with a MainImageLoadListener, so scheduleSplash
			// is not called here; without an ad it is called directly.
			requestCount++;

			if (adsResponse.data != null && "ok".equals(adsResponse.status)) {
				ImageCacheHolder.getCache(activity, false).displayImage(adsImage, adsResponse.data.image, new MainImageLoadListener(this));
				return;
			} 
			scheduleSplash();
			
		}

		@Override
		protected void onPostExecute(Void result) {
			this.onAdsLoaded(result);
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			return this.loadAds(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new AdsResponse per run gives jsonToObject an empty object to fill.
			adsResponse = new AdsResponse();
		}

	}


}
