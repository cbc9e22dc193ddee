/*
 * Shows one exchange item's details, fetched from the server for the tid passed in the launching
 * intent, and lets a logged-in user start an exchange. onCreate reads tid and type, initView binds
 * the views, then DetailLoadTask fills detailResponse and the screen. If the end time is still
 * ahead, a one-second Timer runs CountdownTask, which posts to handler so the remaining-time text
 * is rewritten on the UI thread. Exchange clicks run ExchangeTask, and onScroll swaps the in-page
 * buy bar for a pinned top copy using positions measured in onWindowFocusChanged.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.mywidgets.MyScrollView;
import com.belvenix.mywidgets.MyScrollView.OnScrollListener;
import com.belvenix.response.ShopDetailBuyResponse;
import com.belvenix.response.ShopDetailResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

// 热兑详情界面
public class ShopDetailActivity_V1 extends SwipeBackActivity implements
		OnClickListener, OnScrollListener {
	Button backButton; // 返回按钮
	TextView titleText; // 标题文本
	MyScrollView scrollView; // 滚动视图
	TextView scoreText; // 积分文本
	Button exchangeButton; // 兑换按钮
	TextView nameText; // 商品名称文本
	ImageView topImage; // 商品图
	TextView stockText; // 库存文本
	TextView endTimeText; // 结束时间文本
	TextView leftTimeText; // 剩余时间文本
	TextView priceText; // 市价文本
	TextView getTypeText; // 领取类型文本
	RelativeLayout addressLayout; // 领取地址布局
	TextView addressText; // 领取地址文本
	TextView contentText; // 商品说明文本

	RelativeLayout moreInfoLayout; // 查看更多商品详情布局
	ImageView dividerImage; // 分隔线
	RelativeLayout areaLayout; // 使用范围布局
	TextView areaText; // 使用范围文本
	RelativeLayout timeLayout; // 领取时间布局
	TextView timeText; // 领取时间文本

	RelativeLayout startTimeLayout; // 兑换开始时间布局
	TextView startTimeText; // 兑换开始时间文本

	RelativeLayout topBuyLayout; // 顶部兑换布局
	TextView topScoreText; // 顶部兑换积分文本
	Button topExchangeButton; // 顶部兑换按钮
	RelativeLayout buyLayout; // 兑换布局
	String tid; // 商品tid
	int buyHeight; // 兑换布局高度
	int scrollViewTop; // 滚动视图顶部位置
	int buyTop; // 兑换布局顶部位置
	ShopDetailResponse_V1 detailResponse; // 热兑详细返回
	int shopType; // 商品类型
	private final int messageWhat = 1;// 消息标志
	private final int timerPeriod = 1 * 1000;// 计时器间隔时长
	private ImageLoader imageLoader; // 图片加载类
	Timer timer; // 计时器
	CountdownTask countdownTask; // 计时器任务
	long endTimeMillis; // 兑换结束时间戳
	/**
	 * Written by getDistanceTime as a side effect and read right afterwards in
	 * DetailLoadTask.onPostExecute to decide whether the countdown timer starts.
	 */
	boolean notExpired = true; // 是否未过期

	// 获得制定结束时间距离当前时间的时长
	public String getDistanceTime(long endTimeMillis) {
		long currentTimeMillis = System.currentTimeMillis();
		String distanceTime = "";
		// An end time equal to or earlier than now counts as expired, and the method also clears
		// notExpired.
		if (currentTimeMillis >= endTimeMillis) {
			notExpired = false;
			distanceTime = "已经过期";
		} else {
			notExpired = true;
			long diff = endTimeMillis - currentTimeMillis;
			// Each smaller unit subtracts the larger ones already taken, e.g. diff 90061000 ms
			// gives day 1, hour 25-24=1, min 1501-1440-60=1, s 90061-86400-3600-60=1, so
			// "01天01小时01分钟01秒".
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
					* 60;
			distanceTime = String.format("%02d天%02d小时%02d分钟%02d秒", day, hour,
					min, s);
		}
		return distanceTime;
	}

	/**
	 * Must run after setContentView and after shopType is read, because type 1 hides both exchange
	 * buttons and registers no scroll listener, while every other type gets onScroll callbacks.
	 */
	public void initView() {
		imageLoader = new ImageLoader();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.textviewtitle);
		titleText.setText(R.string.title_activity_shop_detail);
		scoreText = (TextView) findViewById(R.id.textViewScore);
		exchangeButton = (Button) findViewById(R.id.buttonExchange);
		nameText = (TextView) findViewById(R.id.textViewName);
		topImage = (ImageView) findViewById(R.id.imageViewTopImg);
		topImage.setOnClickListener(this);
		stockText = (TextView) findViewById(R.id.textViewNum);
		endTimeText = (TextView) findViewById(R.id.textViewEndTime);
		leftTimeText = (TextView) findViewById(R.id.textViewLeftTime);
		priceText = (TextView) findViewById(R.id.textViewPrice);
		getTypeText = (TextView) findViewById(R.id.textViewGetType);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_GetAddr);
		addressText = (TextView) findViewById(R.id.textViewGetAddr);
		contentText = (TextView) findViewById(R.id.textViewContent);
		moreInfoLayout = (RelativeLayout) findViewById(R.id.rl_MoreInfo);
		moreInfoLayout.setOnClickListener(this);
		dividerImage = (ImageView) findViewById(R.id.imageViewDivider2);
		areaLayout = (RelativeLayout) findViewById(R.id.rl_GetArea);
		areaText = (TextView) findViewById(R.id.textViewGetArea);
		timeLayout = (RelativeLayout) findViewById(R.id.rl_GetTime);
		timeText = (TextView) findViewById(R.id.textViewGetTime);
		startTimeLayout = (RelativeLayout) findViewById(R.id.rl_StartTime);
		startTimeText = (TextView) findViewById(R.id.textViewStartTime);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		// Kept invisible until a successful detail load makes it visible in
		// DetailLoadTask.onPostExecute.
		scrollView.setVisibility(View.INVISIBLE);
		topBuyLayout = (RelativeLayout) findViewById(R.id.rlbuy_top);
		topScoreText = (TextView) findViewById(R.id.textViewScore_top);
		topExchangeButton = (Button) findViewById(R.id.buttonExchange_top);
		buyLayout = (RelativeLayout) findViewById(R.id.rlbuy);
		if (shopType == 1) {
			exchangeButton.setVisibility(View.INVISIBLE);
			topExchangeButton.setVisibility(View.INVISIBLE);
		} else {
			scrollView.setOnScrollListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if ((id == R.id.buttonExchange)
				|| (id == R.id.buttonExchange_top)) {
			// A negative user id is treated as not logged in, so the user is sent to the login
			// screen instead of placing an exchange.
			if (UserSession.getUserId(this) < 0) {
				ToastUtil.showToast(ShopDetailActivity_V1.this, "请先登录才能兑换商品！");
				Intent loginIntent = new Intent(ShopDetailActivity_V1.this,
						LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				new ExchangeTask().execute();
			}
		} else if (id == R.id.rl_MoreInfo) {
			Intent intent = new Intent(ShopDetailActivity_V1.this,
					WebViewActivity.class);
			intent.putExtra("url", detailResponse.data.detail_url);
			intent.putExtra("title", "商品简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if ((id == R.id.imageViewTopImg) && (detailResponse != null)
				&& (detailResponse.data != null)
				&& !"".equals(detailResponse.data.att)) {
			Intent intent = new Intent(ShopDetailActivity_V1.this,
					ShopDetailPicActivity.class);
			intent.putExtra("type", "shop");
			intent.putExtra("pic", detailResponse.data.att);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail_v1);
		// Both extras are read before initView because initView branches on shopType; a missing
		// type defaults to 0.
		tid = getIntent().getStringExtra("tid");
		shopType = getIntent().getIntExtra("type", 0);
		initView();
		new DetailLoadTask().execute();
	}

	/**
	 * Runs on the Timer's background thread, so it only sends a message and leaves the view update
	 * to handler.
	 */
	public class CountdownTask extends TimerTask {
		@Override
		public void run() {
			Message message = handler.obtainMessage(messageWhat);
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		// Runs on the main thread and recomputes the text from the current clock on every tick, so
		// a late tick never makes the countdown drift; the message contents are not read.
		public void handleMessage(Message msg) {
			leftTimeText.setText(getDistanceTime(endTimeMillis));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops further tick messages from reaching views after the
		// activity is gone.
		stopTimer();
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

	@Override
	public void onScroll(int y) {
		// With buyTop 400, y 450 shows the pinned top bar and y 300 brings back the in-page bar;
		// any y below buyTop also passes the second test whenever buyHeight is non-negative.
		if (y >= buyTop) {
			topBuyLayout.setVisibility(View.VISIBLE);
			buyLayout.setVisibility(View.INVISIBLE);
		} else if (y <= (buyTop + buyHeight)) {
			buyLayout.setVisibility(View.VISIBLE);
			topBuyLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Read here because the layout has been measured by the time the window gains focus,
			// whereas in initView these values would still be 0.
			buyHeight = buyLayout.getHeight();
			buyTop = buyLayout.getTop();
			scrollViewTop = scrollView.getTop();
		}
	}

	/**
	 * onPreExecute creates a fresh detailResponse and shows a loading dialog, doInBackground posts
	 * the query and fills that object in place, and onPostExecute dismisses the dialog and binds
	 * the fields.
	 */
	private class DetailLoadTask extends
			AsyncTask<Object, Object, Void> {
		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... params) {
			String ts = Long.toString(System.currentTimeMillis());
			String param = "&source=yaoyiyao" + "&cflag="
					+ UserSession.getCflag(ShopDetailActivity_V1.this)
					+ "&tid=" + tid + "&time_str=" + ts;
			String result = WapiUtil
					.postQuery(
							"http://shake.example/plugin.php?id=app_shake:api_get_auction_detail_v2",
							param);
			// Fills the object created in onPreExecute rather than returning a new one, so
			// detailResponse must already be non-null here.
			WapiUtil.jsonToObject(detailResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			progressDialog.dismiss();
			if ((detailResponse != null)
					&& "ok".equals(detailResponse.status)) {
				if (detailResponse.data != null) {
					String pattern = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(
							pattern);
					// The server sends seconds as text; appending "000" turns them into
					// milliseconds, e.g. "1500000000" becomes 1500000000000.
					endTimeMillis = Long.valueOf(detailResponse.data.starttimeto + "000");
					endTimeText
							.setText(sdf.format(endTimeMillis));
					// This call sets notExpired, which the next line reads, so the order matters.
					leftTimeText.setText(getDistanceTime(endTimeMillis));
					if (notExpired) {
						startTimer();
					}
					// Each optional row is hidden when its server field is an empty string and
					// shown with the value otherwise.
					if ("".equals(detailResponse.data.starttimefrom)) {
						startTimeLayout.setVisibility(View.GONE);
					} else {
						startTimeLayout.setVisibility(View.VISIBLE);
						startTimeText
								.setText(sdf
										.format(Long.valueOf(detailResponse.data.starttimefrom
												+ "000")));
					}
					if ("".equals(detailResponse.data.getaddr)) {
						addressLayout.setVisibility(View.GONE);
					} else {
						addressLayout.setVisibility(View.VISIBLE);
						addressText.setText(detailResponse.data.getaddr);
					}

					if ("".equals(detailResponse.data.getarea)) {
						areaLayout.setVisibility(View.GONE);
					} else {
						areaLayout.setVisibility(View.VISIBLE);
						areaText.setText(detailResponse.data.getarea);
					}

					if ("".equals(detailResponse.data.gettime)) {
						timeLayout.setVisibility(View.GONE);
					} else {
						timeLayout.setVisibility(View.VISIBLE);
						timeText.setText(detailResponse.data.gettime);
					}
					if ("".equals(detailResponse.data.detail_url)) {
						moreInfoLayout.setVisibility(View.GONE);
						dividerImage.setVisibility(View.GONE);
					} else {
						moreInfoLayout.setVisibility(View.VISIBLE);
						dividerImage.setVisibility(View.VISIBLE);
					}
					// isok "0" means sold out and "1" means available; any other value is shown as
					// not yet started. Only "1" attaches click listeners to the two exchange
					// buttons.
					if ("0".equals(detailResponse.data.isok)) {
						// 已兑完
						exchangeButton.setOnClickListener(null);
						exchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchangeend_bg);
						exchangeButton.setText("已兑完");
						topExchangeButton.setOnClickListener(null);
						topExchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchangeend_bg);
						topExchangeButton.setText("已兑完");
					} else if ("1".equals(detailResponse.data.isok)) {
						// 立即兑换
						exchangeButton
								.setOnClickListener(ShopDetailActivity_V1.this);
						exchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchange_bg_btn);
						exchangeButton.setText("立即兑换");
						topExchangeButton
								.setOnClickListener(ShopDetailActivity_V1.this);
						topExchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchange_bg_btn);
						topExchangeButton.setText("立即兑换");
					} else {
						// 尚未开始
						exchangeButton.setOnClickListener(null);
						exchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchangeend_bg);
						exchangeButton.setText("尚未开始");
						topExchangeButton.setOnClickListener(null);
						topExchangeButton
								.setBackgroundResource(R.drawable.shopdetail_exchangeend_bg);
						topExchangeButton.setText("尚未开始");
					}
					getTypeText.setText(detailResponse.data.gettype);
					priceText.setText(detailResponse.data.real_price);
					nameText.setText(detailResponse.data.name);
					scoreText.setText(detailResponse.data.ext_price);
					topScoreText.setText(detailResponse.data.ext_price);
					stockText.setText(detailResponse.data.stock);
					contentText.setText(detailResponse.data.post_info);
					imageLoader.displayImage(detailResponse.data.att, topImage);
					scrollView.setVisibility(View.VISIBLE);
				}
			} else if ((detailResponse != null)
					&& "no".equals(detailResponse.status)) {
				ToastUtil.showToast(ShopDetailActivity_V1.this,
						detailResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detailResponse = new ShopDetailResponse_V1();
			progressDialog = LoadingDialogs
					.createLoadingDialog(ShopDetailActivity_V1.this);
			progressDialog.show();
		}
	}

	/**
	 * Same dialog-then-post pattern as DetailLoadTask, but it also sends the user id, and its
	 * result decides which screen opens next.
	 */
	private class ExchangeTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;
		ShopDetailBuyResponse buyResponse;

		@Override
		protected Void doInBackground(Object... params) {
			String ts = Long.toString(System.currentTimeMillis());
			String param = "&source=yaoyiyao" + "&cflag="
					+ UserSession.getCflag(ShopDetailActivity_V1.this)
					+ "&uid="
					+ Integer.toString(UserSession
							.getUserId(ShopDetailActivity_V1.this))
					+ "&tid="
					+ tid
					+ "&time_str=" + ts;
			String result = WapiUtil
					.postQuery(
							"http://shake.example/plugin.php?id=app_shake:api_auction_order_car_v2",
							param);
			// Fills the buyResponse created in onPreExecute, in place.
			WapiUtil.jsonToObject(buyResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			progressDialog.dismiss();
			// On success the server's order data is passed on as the "detail" extra together with
			// the tid.
			if ((buyResponse != null) && "ok".equals(buyResponse.status)) {
				Intent intent = new Intent(ShopDetailActivity_V1.this,
						ShopExchangeActivity.class);
				intent.putExtra("detail", buyResponse.data);
				intent.putExtra("tid", tid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				if ((buyResponse != null)
						&& "no".equals(buyResponse.status)) {
					ToastUtil
							.showToast(ShopDetailActivity_V1.this,
									buyResponse.message);
					// One shake animation is played on both buttons, so whichever bar is visible
					// gives feedback.
					Animation shake = AnimationUtils.loadAnimation(
							ShopDetailActivity_V1.this, R.anim.shake);
					exchangeButton.startAnimation(shake);
					topExchangeButton.startAnimation(shake);
				}
				// Checked separately from the status test, so a "no_bind_addr" code also opens the
				// address screen after the toast.
				if ("no_bind_addr".equals(buyResponse.code)) {
					Intent intent = new Intent(ShopDetailActivity_V1.this,
							AddressActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			buyResponse = new ShopDetailBuyResponse();
			progressDialog = LoadingDialogs
					.createLoadingDialog(ShopDetailActivity_V1.this);
			progressDialog.show();
		}
	}

	// 开启计时器
	public void startTimer() {
		// The existing timer and task are reused if present; the first tick comes after one
		// period, then one every period (1000 ms).
		if (timer == null) {
			timer = new Timer();
		}
		if (countdownTask == null) {
			countdownTask = new CountdownTask();
		}
		timer.schedule(countdownTask, timerPeriod, timerPeriod);
	}

	// 停止计时器
	public void stopTimer() {
		// Both references are cleared, so a later startTimer builds a new Timer and task, because
		// a cancelled Timer or TimerTask cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}
}
