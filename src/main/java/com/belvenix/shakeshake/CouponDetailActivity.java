/*
 * Shows one coupon's details, keeps a live countdown to its expiry, and lets a logged-in user
 * exchange points for it. onCreate reads the coupon id from the intent and starts CouponLoadTask,
 * which fetches the coupon, fills two copies of the purchase bar (an inline one and a pinned top
 * one), and starts the countdown timer if the coupon has not expired. The timer thread only sends
 * messages, and the handler updates the countdown text on the UI thread. The exchange buttons
 * confirm through a dialog and then run CouponExchangeTask, which refreshes the stock count in
 * both bars.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.mywidgets.MyScrollView;
import com.belvenix.response.CouponDetailResponse;
import com.belvenix.response.ExchangeCouponResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Scroll callbacks from MyScrollView swap between the inline and pinned purchase bars, and one
 * onClick handles every tappable view.
 */
public class CouponDetailActivity extends SwipeBackActivity implements
		View.OnClickListener, MyScrollView.OnScrollListener {
	Button backButton;
	TextView titleText;
	MyScrollView scrollView;
	ImageView topImage;
	TextView nameText;
	RelativeLayout moreInfoLayout;
	ImageView dividerImage;
	TextView contentText;
	TextView scoreText;
	TextView storeText;
	TextView priceText;
	TextView endTimeText;
	TextView leftTimeText;
	TextView posText;
	RelativeLayout posLayout;
	Button exchangeButton;

	/**
	 * The "Top" views duplicate the inline purchase bar, and every update is written to both
	 * copies so they always match.
	 */
	Button exchangeTopButton;
	TextView scoreTopText;
	TextView storeTopText;
	TextView priceTopText;
	TextView endTimeTopText;
	TextView leftTimeTopText;
	TextView posTopText;
	RelativeLayout posTopLayout;
	RelativeLayout buyLayout;
	RelativeLayout buyTopLayout;

	String couponId;

	/**
	 * Replaced with a fresh object in CouponLoadTask.onPreExecute and read again later by onClick,
	 * so taps rely on a completed load for the data fields.
	 */
	CouponDetailResponse couponDetail;

	/**
	 * Expiry time in epoch milliseconds, set when the load finishes and read by every countdown
	 * refresh.
	 */
	long stopTime;
	Timer timer;
	CountdownTask countdownTask;
	int buyHeight;
	int scrollViewTop;
	int buyTop;

	private ImageLoader imageLoader;

	/**
	 * The message shows the coupon's credit cost; Yes starts an exchange request, and No only
	 * closes the dialog.
	 */
	private void showExchangeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchangecoupon_title);
		builder.setMessage("本次兑换将消费" + couponDetail.data.credit + "积分！");
		builder.setPositiveButton(R.string.exchange_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User clicked Yes button
						new CouponExchangeTask().execute();
					}
				});
		builder.setNegativeButton(R.string.exchange_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User clicked Cancel button

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Lifecycle: onPreExecute on the UI thread creates the response object and shows a spinner,
	 * doInBackground posts the request, and onPostExecute dismisses the spinner and reports the
	 * result.
	 */
	class CouponExchangeTask extends AsyncTask<Object, Void, Void> {

		ExchangeCouponResponse exchangeResponse;
		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... params) {

			// Sends action=couponsbuy with the coupon id and the session's cflag and user id.
			String jsonString = WapiUtil.postQuery("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
					"&action=couponsbuy&id=" + couponId + "&cflag="
							+ UserSession.getCflag(CouponDetailActivity.this)
							+ "&uid="
							+ UserSession.getUserId(CouponDetailActivity.this));

			// The response object created in onPreExecute is handed to the JSON mapper, and
			// onPostExecute reads its fields from that same object.
			WapiUtil.jsonToObject(exchangeResponse, jsonString);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();

			if (exchangeResponse != null) {

				// On "ok", the returned remaining stock replaces the count in both bars. Any
				// status other than "ok" or "no" leaves the screen unchanged.
				if ("ok".equals(exchangeResponse.status)) {

					storeText.setText("(库存"
							+ exchangeResponse.data.has_count + ")");
					storeTopText.setText("(库存"
							+ exchangeResponse.data.has_count + ")");

					ToastUtil.show(CouponDetailActivity.this,
							exchangeResponse.message);

				} else if ("no".equals(exchangeResponse.status)) {

					ToastUtil.show(CouponDetailActivity.this,
							exchangeResponse.message);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			exchangeResponse = new ExchangeCouponResponse();

			progressDialog = LoadingDialogs
					.createDialog(CouponDetailActivity.this);
			progressDialog.show();

		}

	}


	/**
	 * Loads the coupon in the same three steps as the exchange task, using action=info with only
	 * the coupon id.
	 */
	private class CouponLoadTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@SuppressLint("SimpleDateFormat") @Override
		protected Void doInBackground(Object... params) {

			String jsonString = WapiUtil.postQuery("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons",
					"&action=info&id=" + couponId);
			WapiUtil.jsonToObject(couponDetail, jsonString);

			return null;
		}

		@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" }) @Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
			if (couponDetail != null) {
				if ("ok".equals(couponDetail.status)) {

					if (couponDetail.data != null) {

						imageLoader.displayImage(couponDetail.data.imgurl,
								topImage);
						nameText.setText(couponDetail.data.name);
						contentText.setText(couponDetail.data.description);
						scoreText.setText(couponDetail.data.credit);
						scoreTopText.setText(couponDetail.data.credit);
						storeText.setText("(库存" + couponDetail.data.has_count
								+ ")");
						storeTopText.setText("(库存"
								+ couponDetail.data.has_count + ")");
						priceText.setText(couponDetail.data.price + "元");
						priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						priceTopText.setText(couponDetail.data.price + "元");
						priceTopText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						// Converts stop_time, given in seconds, to milliseconds by appending three
						// zeros as text before parsing, so "1700000000" becomes 1700000000000.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						stopTime = Long
								.valueOf(couponDetail.data.stop_time + "000");
						endTimeText.setText(sdf.format(stopTime));
						endTimeTopText.setText(sdf.format(stopTime));
						// getDistanceTime also sets countdownActive, so the check below starts the
						// timer only when the coupon has not yet expired.
						leftTimeText.setText(getDistanceTime(stopTime));
						leftTimeTopText.setText(getDistanceTime(stopTime));
						if (countdownActive) {
							startTimer();
						}
						// The "more info" row and its divider appear only when moreurl is
						// non-empty, which keeps the rl_MoreInfo tap from opening an empty page.
						if("".equals(couponDetail.data.moreurl)){
							moreInfoLayout.setVisibility(View.GONE);
							dividerImage.setVisibility(View.GONE);
						}else{
							moreInfoLayout.setVisibility(View.VISIBLE);
							dividerImage.setVisibility(View.VISIBLE);
						}
						
						
						// The scroll view stays hidden from initView until a successful load has
						// filled it.
						scrollView.setVisibility(View.VISIBLE);

					}
				} else if ("no".equals(couponDetail.status)) {

					ToastUtil.show(CouponDetailActivity.this,
							couponDetail.message);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			couponDetail = new CouponDetailResponse();
			progressDialog = LoadingDialogs
					.createDialog(CouponDetailActivity.this);
			progressDialog.show();


		}

	}

	private final int messageWhat = 1;
	private final int timerPeriod = 1000;

	boolean countdownActive = true;

	/**
	 * This Handler is created with the activity on the main thread, so it runs handleMessage
	 * there. That lets the timer's messages update views safely.
	 */
	Handler handler = new Handler() {

		@SuppressLint("SimpleDateFormat") public void handleMessage(Message msg) { // 如果接收到消息，则执行下列代码

			switch (msg.what) {
			case messageWhat:
				leftTimeText.setText(getDistanceTime(stopTime));
				leftTimeTopText.setText(getDistanceTime(stopTime));

			}
		}

	};

	/**
	 * Runs on the Timer's background thread, which must not touch views, so each tick only posts a
	 * messageWhat message to the handler.
	 */
	public class CountdownTask extends TimerTask {

		@Override
		public void run() {

			Message message = handler.obtainMessage(messageWhat);
			handler.sendMessage(message);

		}

	}

	/**
	 * Returns "已经过期" once endTime has passed, and otherwise a zero-padded day/hour/minute/second
	 * breakdown. It also sets countdownActive as a side effect.
	 */
	@SuppressLint("SimpleDateFormat") public String getDistanceTime(long endTime) {

		long now = System.currentTimeMillis();// 系统当前时间

		String distanceTime;
		if (now >= endTime) {
			countdownActive = false;
			distanceTime = "已经过期";
		} else {
			countdownActive = true;

			// 剩余毫秒数拆分为天、时、分、秒
			long diff = endTime - now;
			// Each unit subtracts the larger units already taken. For diff = 90061000 ms: day = 1,
			// hour = 25 − 24 = 1, min = 1501 − 1440 − 60 = 1, sec = 90061 − 86400 − 3600 − 60 = 1,
			// giving "01天01时01分01秒".
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000) - 24 * day;
			long min = diff / (60 * 1000) - 24 * day * 60 - 60 * hour;
			long sec = diff / 1000 - 24 * day * 60 * 60 - 60 * hour * 60
					- 60 * min;

			distanceTime = String.format("%02d天%02d时%02d分%02d秒", day, hour, min, sec);
		}
		return distanceTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page resume and pause to the Baidu Mob statistics service.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Must run after setContentView, because every lookup here depends on the inflated layout.
	 */
	public void initView() {
		imageLoader = new ImageLoader();

		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.textviewtitle);
		titleText.setText(R.string.title_activity_coupondetail);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollListener(this);
		scrollView.setVisibility(View.INVISIBLE);

		topImage = (ImageView) findViewById(R.id.imageViewTopImg);
		topImage.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.textViewName);
		moreInfoLayout = (RelativeLayout) findViewById(R.id.rl_MoreInfo);
		moreInfoLayout.setOnClickListener(this);
		dividerImage = (ImageView) findViewById(R.id.imageViewDivider2);
		contentText = (TextView) findViewById(R.id.textViewContent);
		scoreText = (TextView) findViewById(R.id.textViewScore);
		storeText = (TextView) findViewById(R.id.textViewStore);
		priceText = (TextView) findViewById(R.id.textViewPrice);
		endTimeText = (TextView) findViewById(R.id.textViewEndTime);
		leftTimeText = (TextView) findViewById(R.id.textViewLeftTime);
		posText = (TextView) findViewById(R.id.textViewPos);
		// posText and posTopText are underlined to show they can be tapped to open the map.
		posText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		posLayout = (RelativeLayout) findViewById(R.id.rl_pos);
		posLayout.setOnClickListener(this);

		exchangeButton = (Button) findViewById(R.id.buttonExchange);
		exchangeButton.setOnClickListener(this);

		exchangeTopButton = (Button) findViewById(R.id.buttonExchange_top);
		exchangeTopButton.setOnClickListener(this);
		scoreTopText = (TextView) findViewById(R.id.textViewScore_top);
		storeTopText = (TextView) findViewById(R.id.textViewStore_top);
		priceTopText = (TextView) findViewById(R.id.textViewPrice_top);
		endTimeTopText = (TextView) findViewById(R.id.textViewEndTime_top);
		leftTimeTopText = (TextView) findViewById(R.id.textViewLeftTime_top);
		posTopText = (TextView) findViewById(R.id.textViewPos_top);
		posTopText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		posTopLayout = (RelativeLayout) findViewById(R.id.rl_pos_top);
		posTopLayout.setOnClickListener(this);
		buyLayout = (RelativeLayout) findViewById(R.id.rlbuy);
		buyTopLayout = (RelativeLayout) findViewById(R.id.rlbuy_top);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();// 结束当前Activity
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.rl_MoreInfo:
			Intent intent = new Intent(CouponDetailActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", couponDetail.data.moreurl);
			intent.putExtra("title", "商品简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			break;
		case R.id.buttonExchange:
		case R.id.buttonExchange_top:
			// A negative stored user id is treated as not logged in, and the user is sent to
			// LoginActivity instead of the dialog.
			if (UserSession.getUserId(this) < 0) {
				ToastUtil.show(this,"请先登录才能兑换商品！");
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				showExchangeDialog();
			}

			break;

		case R.id.rl_pos:
		case R.id.rl_pos_top:

			// The map opens only when both coordinates are non-null and non-empty, passing
			// longitude as "x", latitude as "y", and the coupon name as the address.
			if (couponDetail.data.longitude != null
					&& !"".equals(couponDetail.data.longitude)
					&& couponDetail.data.latitude != null
					&& !"".equals(couponDetail.data.latitude)) {
				Intent mapIntent = new Intent(CouponDetailActivity.this,
						MapActivity.class);
				mapIntent.putExtra("x", couponDetail.data.longitude);
				mapIntent.putExtra("y", couponDetail.data.latitude);
				mapIntent.putExtra("addr", couponDetail.data.name);
				startActivity(mapIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			}

			break;
		case R.id.imageViewTopImg:
			// Guards against taps before the load has produced data, and opens the full-size image
			// only when imgurl is non-empty.
			if (couponDetail != null) {
				if (couponDetail.data != null) {
					if (!"".equals(couponDetail.data.imgurl)) {
						Intent detailPicIntent = new Intent(
								CouponDetailActivity.this,
								ShopDetailPicActivity.class);
						detailPicIntent.putExtra("type", "shop");
						detailPicIntent.putExtra("pic", couponDetail.data.imgurl);
						startActivity(detailPicIntent);
					}
				}

			}

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupondetail);
		// couponId must be set before the load task starts, because doInBackground reads it.
		couponId = getIntent().getStringExtra("id");
		initView();

		CouponLoadTask couponLoadTask = new CouponLoadTask();
		couponLoadTask.execute();

		// Swipe-back is enabled unless the caller passes EnableGesture=false.
		boolean enableGesture = getIntent().getBooleanExtra("EnableGesture",true);
		getSwipeBackLayout().setEnableGesture(enableGesture);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so it does not keep posting countdown messages after the activity is
		// gone.
		stopTimer();
		ToastUtil.cancel();
	}

	@Override
	public void onScroll(int scrollY) {
		// buyTop and buyHeight stay 0 until window focus first arrives. Afterwards, for example
		// with buyTop = 600, a scrollY of 650 shows the pinned bar and a scrollY of 300 restores
		// the inline one.
		if (scrollY >= buyTop) {
			buyTopLayout.setVisibility(View.VISIBLE);
			buyLayout.setVisibility(View.INVISIBLE);
		} else if (scrollY <= buyTop + buyHeight) {
			buyLayout.setVisibility(View.VISIBLE);
			buyTopLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View positions are read here because layout has finished by the time the window gains
		// focus, while earlier in onCreate they would still be 0.
		if (hasFocus) {
			buyHeight = buyLayout.getHeight();
			buyTop = buyLayout.getTop();
			scrollViewTop = scrollView.getTop();

		}
	}

	/**
	 * Reuses an existing timer and task, or creates them, then ticks every timerPeriod ms after an
	 * initial one-second delay.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();

		}
		if (countdownTask == null) {
			countdownTask = new CountdownTask();

		}
		timer.schedule(countdownTask, timerPeriod, timerPeriod);
	}

	/**
	 * Cancels both the timer and the task and clears them, so the next startTimer builds fresh
	 * ones.
	 */
	public void stopTimer() {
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
