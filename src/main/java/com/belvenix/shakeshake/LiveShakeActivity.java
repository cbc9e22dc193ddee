/*
 * Runs a lucky-number shake game: the user first enters a number, and a checkout request sends it
 * to the server. Only on an "ok" reply does initShake set up sound, vibration, shake detection,
 * the prize drawer and its list. ShakeTask posts the same number to the shake endpoint, shows the
 * server message as a toast and restarts shake detection. CheckOutTask and RefreshTask share the
 * checkOutResponse and prizes fields, and the loading flag keeps a second checkout from starting
 * while one is in flight. The paused flag, set in onPause, makes a shake request skip its dialog,
 * network call and result handling.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.LiveShakeCheckOutResponse;
import com.belvenix.response.LiveShakePresentData;
import com.belvenix.response.LiveShakeResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LiveShakeActivity extends SwipeBackActivity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveshake);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shakeListener and soundPool are created only in initShake, which runs after a successful
		// checkout, so both can still be null here.
		if (shakeListener != null) {
			shakeListener.stop();
		}
		if (soundPool != null) {
			soundPool.release();
		}
		ToastUtil.cancelToast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Before the first successful checkout, vibrator and shakeListener are null and nothing is
		// restarted; afterwards each resume stops any leftover vibration and restarts shake
		// detection.
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (shakeListener != null) {
			shakeListener.start();
		}
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// ShakeTask reads this flag, including on its background thread, to skip the dialog, the
		// request and the result toast while the activity is paused.
		paused = true;
	}

	RelativeLayout titleBar;
	Button leftButton;
	Button rightButton;
	TextView titleView;

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.buttonleft) {
			// The back button only leaves when the prize drawer is closed; while the drawer is
			// open the tap does nothing.
			if (!drawer.isOpened()) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		} else if (vId == R.id.buttonClose) {
			// The trimmed input is kept in luckyNumber and later sent as the cipher parameter by
			// the checkout, refresh and shake requests.
			luckyNumber = editText.getText().toString().trim();
			if (!"".equals(luckyNumber) && luckyNumber != null) {
				// loading stays true until onCheckOutDone resets it, so repeated taps during a
				// request start no second CheckOutTask.
				if (!loading) {
					loading = true;
					new CheckOutTask().execute();
				}
			} else {
				// Empty input gets a toast and a shake animation on the close button instead of a
				// request.
				ToastUtil.showToast(LiveShakeActivity.this, R.string.enterliveshakepwshnjs);
				Animation anim = AnimationUtils.loadAnimation(LiveShakeActivity.this, R.anim.shake);
				closeButton.startAnimation(anim);
			}
		} else if (vId == R.id.imageViewVoice) {
			// Flips the stored voice setting and shows the icon for the new state. The click
			// listener for this icon is only set in initShake, so toggling works only after
			// checkout.
			boolean isOpen = UserSession.isVoiceOn(this);
			if (isOpen) {
				voiceImage.setBackgroundResource(R.drawable.voice_close);
			} else {
				voiceImage.setBackgroundResource(R.drawable.voice_open);
			}

			UserSession.setVoiceOn(this, !isOpen);

		} else if (vId == R.id.buttonright) {
			if (!drawer.isOpened()) {
				Intent intent = new Intent(this, MyLiveShakePresentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}

	private ImageLoader imageLoader;
	LiveShakeCheckOutResponse checkOutResponse;
	SwipeRefreshLayout refreshLayout;
	EditText editText;
	RelativeLayout messageBox;
	Button closeButton;
	String luckyNumber;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	boolean loading;
	List<LiveShakePresentData> prizes;
	ListView prizeList;
	SlidingDrawer drawer;
	Button handleButton;
	PrizeAdapter prizeAdapter;
	TextView tipsText;
	ImageView voiceImage;

	ShakeListener shakeListener = null;
	Vibrator vibrator = null;
	boolean paused = false;

	Animation.AnimationListener animationListener = new LiveShakeAnimationEndListener(LiveShakeActivity.this);

	SwipeRefreshLayout.OnRefreshListener refreshListener = new LiveRefreshListener(this);

	SoundPool soundPool;
	int soundId;

	ImageView frameImage;
	AnimationDrawable frameAnimation;
	Animation treeHorizontalAnimation;
	Animation treeVerticalAnimation;
	ImageView shakeBg;

	public void initView() {
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.liveshake_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.liveshake_fade_out);
		fadeOutAnimation.setAnimationListener(animationListener);
		titleBar = (RelativeLayout) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		if (ToastUtil.isHnjs) {
			titleView.setText(R.string.title_activity_liveshakehnjs);
		} else {
			titleView.setText(R.string.title_activity_liveshake);
		}
		messageBox = (RelativeLayout) findViewById(R.id.rl_ShowMsgBox);
		// The number entry box fades in at start, and the drawer stays hidden until initShake
		// makes it visible after checkout.
		messageBox.startAnimation(fadeInAnimation);
		messageBox.setVisibility(View.VISIBLE);
		loading = false;
		closeButton = (Button) findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editTextEnter);
		voiceImage = (ImageView) findViewById(R.id.imageViewVoice);
		if (UserSession.isVoiceOn(this)) {
			voiceImage.setBackgroundResource(R.drawable.voice_open);
		} else {
			voiceImage.setBackgroundResource(R.drawable.voice_close);
		}

		drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		drawer.setVisibility(View.GONE);
		tipsText = (TextView) findViewById(R.id.textViewTips);
		tipsText.setText("输入幸运数字");
		editText.setHint("请输入幸运数字");
	}

	public void initShake() {
		voiceImage.setOnClickListener(this);
		// Creates a pool with one stream on the music stream; if the asset cannot be opened the
		// error is only printed and soundId is left unset.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		AssetManager assetManager = getAssets();
		try {
			soundId = soundPool.load(assetManager.openFd("shake.mp3"), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		shakeListener = new ShakeListener(LiveShakeActivity.this);
		shakeListener.setOnShakeListener(new LiveShakeTriggerListener(this));
		// Shake detection starts here, right after checkout; onResume restarts it on later
		// resumes.
		shakeListener.start();
		frameImage = (ImageView) findViewById(R.id.imageViewFrameAnim);
		// The frame animation is taken from the image's background, so that background must be an
		// AnimationDrawable or the cast throws.
		frameAnimation = (AnimationDrawable) frameImage.getBackground();
		shakeBg = (ImageView) findViewById(R.id.shakeBg);
		treeHorizontalAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_tree_horizontal);
		treeVerticalAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_tree_vertical);
		treeHorizontalAnimation.setAnimationListener(new LiveShakeTreeAnimationListener(this));
		handleButton = (Button) findViewById(R.id.handle);
		drawer.setVisibility(View.VISIBLE);
		drawer.setOnDrawerOpenListener(new LiveShakeDrawerOpenListener(this));
		drawer.setOnDrawerCloseListener(new LiveShakeDrawerCloseListener(this));

		imageLoader = new ImageLoader();
		// The list and adapter start empty; onCheckOutDone fills prizes right after initShake
		// returns.
		prizes = new ArrayList<LiveShakePresentData>();
		prizeList = (ListView) findViewById(R.id.listViewShake);
		prizeAdapter = new PrizeAdapter();
		prizeList.setAdapter(prizeAdapter);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	class RefreshTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(LiveShakeActivity.this);
			progressDialog.show();
			// Each task replaces the shared checkOutResponse before its background step fills it,
			// so the field reflects only the latest request started.
			checkOutResponse = new LiveShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return requestCheckOut(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onRefreshDone(result);
		}

		/**
		 * Sends the same checkout request as CheckOutTask, with the user's cflag and uid, the
		 * current time in milliseconds and the lucky number as cipher. The reply is parsed into
		 * checkOutResponse on the background thread.
		 */
		protected Void requestCheckOut(Object... params) {
			String json = WapiUtil.postQuery(
					"http://shake.example/hd/api.php/shake/checkout",
					"cflag=" + UserSession.getCflag(LiveShakeActivity.this) + "&source=yaoyiyao&uid="
							+ Integer.toString(UserSession.getUid(LiveShakeActivity.this)) + "&time_str="
							+ Long.toString(System.currentTimeMillis()) + "&cipher=" + luckyNumber);
			WapiUtil.jsonToObject(checkOutResponse, json);
			return null;
		}

		protected void onRefreshDone(Void result) {
			progressDialog.dismiss();
			loading = false;
			// The SwipeRefreshLayout spinner is cleared whatever the outcome.
			LiveShakeActivity.this.refreshLayout.setRefreshing(false);
			if (checkOutResponse != null && "ok".equals(checkOutResponse.status)) {
				// On "ok" a fresh prizes list, image loader and adapter replace the old ones, so
				// the new prize_list replaces the previous entries rather than being added to
				// them.
				prizes = new ArrayList<LiveShakePresentData>();
				imageLoader = new ImageLoader();
				prizeAdapter = new PrizeAdapter();
				prizeList.setAdapter(prizeAdapter);
				LiveShakeActivity.this.prizes.addAll(Arrays.asList(checkOutResponse.data.prize_list));
				prizeAdapter.notifyDataSetChanged();
			} else if (checkOutResponse != null && "no".equals(checkOutResponse.status)) {
				// A "no" reply shows the server's message; any other status, including an unparsed
				// reply with no status, leaves the list as it is.
				ToastUtil.showToast(LiveShakeActivity.this, checkOutResponse.message);
			}
		}
	}

	private class CheckOutTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(LiveShakeActivity.this);
			progressDialog.show();
			checkOutResponse = new LiveShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return requestCheckOut(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onCheckOutDone(result);
		}

		protected Void requestCheckOut(Object... params) {
			String json = WapiUtil.postQuery(
					"http://shake.example/hd/api.php/shake/checkout",
					"cflag=" + UserSession.getCflag(LiveShakeActivity.this) + "&source=yaoyiyao&uid="
							+ Integer.toString(UserSession.getUid(LiveShakeActivity.this)) + "&time_str="
							+ Long.toString(System.currentTimeMillis()) + "&cipher=" + luckyNumber);
			WapiUtil.jsonToObject(checkOutResponse, json);
			return null;
		}

		protected void onCheckOutDone(Void result) {
			progressDialog.dismiss();
			loading = false;
			if (checkOutResponse != null && "ok".equals(checkOutResponse.status)) {
				// On "ok" the entry box fades out, shake setup runs, and the prize list from the
				// reply is appended to the empty list that initShake created.
				messageBox.startAnimation(fadeOutAnimation);
				initShake();
				LiveShakeActivity.this.prizes.addAll(Arrays.asList(checkOutResponse.data.prize_list));
				prizeAdapter.notifyDataSetChanged();
				titleView.setText(checkOutResponse.data.task_name);
				// The title, now showing the task name, is placed between the left and right
				// buttons and centered, so a long name stays between them.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

				params.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
				titleView.setLayoutParams(params);
				titleView.setGravity(Gravity.CENTER);

			} else if (checkOutResponse != null && "no".equals(checkOutResponse.status)) {
				// A "no" reply keeps the entry box up and signals rejection with the server
				// message and the button shake.
				ToastUtil.showToast(LiveShakeActivity.this, checkOutResponse.message);
				Animation anim = AnimationUtils.loadAnimation(LiveShakeActivity.this, R.anim.shake);
				closeButton.startAnimation(anim);
			}
		}
	}

	public void startVibrato() {
		// Pattern values alternate off and on in milliseconds, starting with a delay: wait 500,
		// vibrate 200, wait 500, vibrate 200, about 1.4 s in total. vibrator is null until
		// initShake runs, so this must only be called after checkout.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // -1不重复，非-1为从pattern的指定下标开始重复
	}

	public class PrizeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports 0 while prizes is null, before initShake has created the list.
			return prizes == null ? 0 : LiveShakeActivity.this.prizes.size();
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
			PrizeViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new PrizeViewHolder();
				convertView = LayoutInflater.from(LiveShakeActivity.this).inflate(R.layout.liveshake_list_item, null);
				viewHolder.picView = (ImageView) convertView.findViewById(R.id.imageViewPic);
				viewHolder.presentNumView = (TextView) convertView.findViewById(R.id.textViewPresentNum);
				viewHolder.presentNameView = (TextView) convertView.findViewById(R.id.textViewPresentName);
				viewHolder.presentLeftView = (TextView) convertView.findViewById(R.id.textViewPresentLeft);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PrizeViewHolder) convertView.getTag();
			}
			// Each row reads its prize by position from the activity's current prizes list, so
			// that list and this adapter must be replaced together, as onRefreshDone does.
			imageLoader.displayImage(LiveShakeActivity.this.prizes.get(position).img, viewHolder.picView);
			viewHolder.presentNumView.setText(LiveShakeActivity.this.prizes.get(position).level);
			viewHolder.presentNameView.setText(LiveShakeActivity.this.prizes.get(position).prize_name);
			viewHolder.presentLeftView.setText("剩余:" + LiveShakeActivity.this.prizes.get(position).num);
			return convertView;
		}

		public class PrizeViewHolder {
			public ImageView picView;
			public TextView presentNumView;
			public TextView presentNameView;
			public TextView presentLeftView;
		}
	}

	class ShakeTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		LiveShakeResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While paused no dialog is created and progressDialog stays null, which onShakeDone
			// checks before dismissing.
			if (!paused) {
				progressDialog = LoadingDialogs.createLoadingDialog(LiveShakeActivity.this);
				if (progressDialog != null) {
					progressDialog.show();
				}
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return requestShake(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onShakeDone(result);
		}

		protected Void requestShake(Object... params) {
			// paused is checked again on the background thread. When paused, or when postQuery
			// throws, response stays null, and onShakeDone then only logs.
			if (!paused) {
				try {
					String postContent = "uid=" + Integer.toString(UserSession.getUid(LiveShakeActivity.this))
							+ "&source=yaoyiyao&cflag=" + UserSession.getCflag(LiveShakeActivity.this) + "&time_str="
							+ Long.toString(System.currentTimeMillis()) + "&cipher=" + luckyNumber;
					String json = WapiUtil.postQuery("http://shake.example/hd/api.php/shake", postContent);
					response = new LiveShakeResponse();
					WapiUtil.jsonToObject(response, json);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		protected void onShakeDone(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!paused) {
				// Both "ok" and "no" show the server message as a toast; anything else, such as a
				// null response or status, only writes a log line.
				if (response != null && response.status != null && "ok".equals(response.status)) {
					ToastUtil.showToast(LiveShakeActivity.this, response.message);
				} else if (response != null && response.status != null && "no".equals(response.status)) {
					ToastUtil.showToast(LiveShakeActivity.this, response.message);
				} else {
					Log.i("LiveShakeActivity", "获取积分超时！");
				}
				// Vibration is stopped and shake detection restarted only when not paused; when
				// paused, onResume does both instead.
				vibrator.cancel();
				shakeListener.start();
			}
		}
	}
}
