/*
 * Runs a shake-for-rewards screen that only switches on once a server check succeeds. onCreate
 * builds the static views and starts CheckOutTask. When that task gets status "ok", it calls
 * initShake to set up the sound, vibration, shake detection, drawer and task list, then fills the
 * list and title from the response. LiveShakeTask sends a shake request and shows the server's
 * message. CheckOutRefreshTask repeats the check and rebuilds the list. The fields paused,
 * checkingOut, checkOutResponse, taskList and adapter are shared between the lifecycle callbacks
 * and these tasks on the UI thread.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.OnItemClickListener;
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
import com.belvenix.response.ADShakeCheckOutResponse;
import com.belvenix.response.ADShakeTaskListResponse;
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

public class AdvertisementShakeActivity extends SwipeBackActivity implements
		OnClickListener {

	/**
	 * False from onResume until the next onPause, so it is true only while the screen is in the
	 * background.
	 */
	boolean paused = false;
	Animation fadeInAnim;
	Animation fadeOutAnim;
	RelativeLayout titleBar;
	Button leftButton;
	Button rightButton;
	TextView titleView;
	ImageView voiceView;
	EditText inputEdit;
	Button closeButton;
	RelativeLayout msgBox;
	String password;
	/**
	 * Stops the close button from starting a second CheckOutTask while one is still running. Both
	 * checkout tasks clear it in onPostExecute, whatever the response was.
	 */
	boolean checkingOut;
	SlidingDrawer drawer;

	/**
	 * Stays null until initShake runs after a successful check, which is why onResume and
	 * onDestroy test it before use.
	 */
	ShakeListener shakeListener = null;
	Vibrator vibrator = null;

	SoundPool soundPool;// 声明一个SoundPool
	int soundId;// 定义一个整型用load（）；来设置suondID
	ImageView frameAnimView;
	AnimationDrawable frameAnim;// 声明帧动画
	ImageView bgView;// 背景图框
	Animation verticalAnim, horizontalAnim;
	ListView listView;
	Button handleButton;

	/**
	 * Created empty by initShake and replaced by CheckOutRefreshTask. TaskAdapter reads this field
	 * directly, so a replaced list is picked up by whichever adapter is attached.
	 */
	List<ADShakeTaskListResponse> taskList;
	private ImageLoader imageLoader;
	TaskAdapter adapter;
	/**
	 * Written by both checkout tasks. Each task puts a fresh object here in onPreExecute, and its
	 * background thread fills it from the JSON reply.
	 */
	ADShakeCheckOutResponse checkOutResponse;
	SwipeRefreshLayout swipeRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveshake);
		initView();
		// Only the title bar and password box are live until this check returns "ok". Shake, sound
		// and the drawer are wired up later, in initShake.
		new CheckOutTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both members may still be null if the check never succeeded, because only initShake
		// creates them.
		if (shakeListener != null) {
			shakeListener.stop();
		}
		if (soundPool != null) {
			soundPool.release();
		}
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(this);
		
		// LiveShakeTask reads this flag to show no dialog and skip its request and result handling
		// while the screen is in the background.
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
		
		// Stops any pattern left running from before the pause and resumes shake detection when
		// the screen returns.
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (shakeListener != null) {
			shakeListener.start();
		}
		paused = false;
	}

	public void initView() {
		fadeInAnim = AnimationUtils.loadAnimation(this,
				R.anim.liveshake_fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.liveshake_fade_out);
		// animListener is a field initializer, so it is already set when onCreate runs this
		// method.
		fadeOutAnim.setAnimationListener(animListener);

		titleBar = (RelativeLayout) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_advertisementshake);

		msgBox = (RelativeLayout) findViewById(R.id.rl_ShowMsgBox);
		msgBox.setVisibility(View.GONE);
		checkingOut = false;
		closeButton = (Button) findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.editTextEnter);

		voiceView = (ImageView) findViewById(R.id.imageViewVoice);
		if (UserSession.isVoiceEnabled(this)) {
			voiceView.setBackgroundResource(R.drawable.voice_open);
		} else {
			voiceView.setBackgroundResource(R.drawable.voice_close);
		}
		// Hidden until initShake makes it visible, so the task list cannot be opened before a
		// successful check.
		drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		drawer.setVisibility(View.GONE);
	}

	/**
	 * Called from CheckOutTask.onPostExecute on an "ok" response. It must run before anything uses
	 * vibrator, shakeListener, taskList or adapter, since it creates all of them.
	 */
	public void initShake() {

		voiceView.setOnClickListener(this);

		// Allows one stream at a time on the music stream. The last argument is the sample-rate
		// quality setting.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		AssetManager assetManager = getAssets();
		try {
			// If the asset cannot be opened, the exception is only printed and soundId keeps its
			// previous value (0 the first time).
			soundId = soundPool
					.load(assetManager.openFd("shake.mp3"), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		vibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(new ShakeCallbackListener(this));
		shakeListener.start();

		frameAnimView = (ImageView) findViewById(R.id.imageViewFrameAnim);
		// The cast requires this view's background to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		frameAnim = (AnimationDrawable) frameAnimView.getBackground();
		bgView = (ImageView) findViewById(R.id.shakeBg);
		horizontalAnim = AnimationUtils.loadAnimation(this,
				R.anim.shake_tree_horizontal);
		verticalAnim = AnimationUtils.loadAnimation(this,
				R.anim.shake_tree_vertical);
		// Only the horizontal animation gets a listener, so only its start, end or repeat events
		// reach AdvertisementAnimationListener.
		horizontalAnim.setAnimationListener(new AdvertisementAnimationListener(
				this));

		handleButton = (Button) findViewById(R.id.handle);
		drawer.setVisibility(View.VISIBLE);
		drawer.setOnDrawerOpenListener(new AdvertisementDrawerOpenListener(
				this));
		drawer.setOnDrawerCloseListener(new AdvertisementDrawerCloseListener(
				this));

		imageLoader = new ImageLoader();
		// Starts empty. CheckOutTask appends the server's tasks right after this method returns.
		taskList = new ArrayList<ADShakeTaskListResponse>();
		listView = (ListView) findViewById(R.id.listViewShake);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new TaskAdapter();
		listView.setAdapter(adapter);
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
		                android.R.color.holo_green_light,
		                android.R.color.holo_orange_light,
		                android.R.color.holo_red_light);
	}

	/**
	 * These listeners, like animListener, are created when the activity is constructed, before
	 * onCreate, so they exist by the time initShake attaches them.
	 */
	OnItemClickListener itemClickListener = new AdvertisementItemClickListener(
			this);
	OnRefreshListener refreshListener = new AdvertisementShakeRefreshListener(
			this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft: // 返回
			// Back only works while the drawer is closed, so the first press does nothing when the
			// list is open.
			if (!drawer.isOpened()) {
				finish();
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.buttonClose: // 校验密码后重新获取任务
			// Empty or blank input shows a toast and shakes the button. Otherwise a new
			// CheckOutTask starts, unless checkingOut shows one is already running.
			password = inputEdit.getText().toString().trim();
			if ("".equals(password) || password == null) {
				ToastUtil.showToast(this, R.string.enterliveshakepws);
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				closeButton.startAnimation(shake);
			} else {
				if (!checkingOut) {
					checkingOut = true;
					new CheckOutTask().execute();
				}
			}
			break;
		case R.id.imageViewVoice: // 切换声音开关
			// The icon is switched to the new state before the stored flag is flipped, so the two
			// stay in sync after each tap.
			boolean enabled = UserSession.isVoiceEnabled(this);
			if (enabled) {
				voiceView.setBackgroundResource(R.drawable.voice_close);
			} else {
				voiceView.setBackgroundResource(R.drawable.voice_open);
			}
			UserSession.setVoiceEnabled(this, !enabled);
			break;
		case R.id.buttonright: // 跳转到我的奖品页面
			if (!drawer.isOpened()) {
				Intent intent = new Intent(this, MyLiveShakePresentActivity.class);
                // The prizes screen gets "type" set to 1.
                intent.putExtra("type", 1);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;
		}
	}

	/**
	 * Posts a shake to the shakegg endpoint and shows the server's message. Afterwards it cancels
	 * vibration and restarts the shake listener, which relies on initShake having run.
	 */
	class LiveShakeTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog = null;
		LiveShakeResponse liveResponse = new LiveShakeResponse();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!paused) {
				progressDialog = LoadingDialogs
						.createLoadingDialog(AdvertisementShakeActivity.this);
				if (progressDialog != null) {
					progressDialog.show();
				}
			}
		}

		protected Void doInBackground(Object... args) {
			if (!paused) {
				try {
					StringBuilder builder = new StringBuilder();
					// The body looks like uid=42&source=yaoyiyao&cflag=<cflag>&time_str=<current
					// millis>, joined in this order.
					builder.append("uid=").append(Integer.toString(UserSession.getUid(AdvertisementShakeActivity.this)));
					builder.append("&source=").append("yaoyiyao");
					builder.append("&cflag=").append(UserSession.getCflag(AdvertisementShakeActivity.this));
					builder.append("&time_str=").append(Long.toString(System.currentTimeMillis()));
					String json = WapiUtil.postQuery("http://api.example/hd/api.php/shakegg", builder.toString());
					liveResponse = new LiveShakeResponse();
					// If postQuery or parsing throws, the exception is only printed, and
					// onPostExecute decides what to do from whatever status liveResponse holds.
					WapiUtil.jsonToObject(liveResponse, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// The dialog is dismissed even when paused, but when paused it was never created and
			// stays null.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!paused) {
				// "ok" and "no" both show the server message as a toast. Any other status,
				// including null, is only logged as a timeout.
				if (null!=liveResponse.status&&"ok".equals(liveResponse.status)) {
					ToastUtil.showToast(
							AdvertisementShakeActivity.this,
							liveResponse.message);
				} else if (null!=liveResponse.status&&"no".equals(liveResponse.status)) {
					ToastUtil.showToast(
							AdvertisementShakeActivity.this,
							liveResponse.message);
				} else {
					Log.i("AdvertisementShakeActivity", "获取积分超时！");
				}
				// Re-arms shake detection, so each shake is handled once per request.
				vibrator.cancel();
				shakeListener.start();
			}
		}
	}

	/**
	 * Sends the same checkout request as CheckOutTask but does not call initShake. Instead it
	 * swaps in a new list, image loader and adapter and stops the swipe-refresh spinner. It relies
	 * on initShake having created listView and swipeRefresh.
	 */
	class CheckOutRefreshTask extends
			AsyncTask<Object, Object, Void> {

		Dialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialogs
					.createLoadingDialog(AdvertisementShakeActivity.this);
			// The dialog is used without a null check here, unlike in LiveShakeTask.
			loadingDialog.show();

			checkOutResponse = new ADShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... args) {
			StringBuilder builder = new StringBuilder();
			builder.append("cflag=").append(
					UserSession.getCflag(AdvertisementShakeActivity.this));
			builder.append("&source=").append("yaoyiyao");
			builder.append("&uid=").append(
					Integer.toString(UserSession
							.getUid(AdvertisementShakeActivity.this)));
			builder.append("&time_str=").append(
					Long.toString(System.currentTimeMillis()));
			String json = WapiUtil.postQuery(
					"http://api.example/hd/api.php/shakegg/checkout", builder.toString());
			WapiUtil.jsonToObject(checkOutResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();

			checkingOut = false;
			swipeRefresh.setRefreshing(false);
			if (null != checkOutResponse && "ok".equals(checkOutResponse.status)) {

				// Replacing the list and adapter drops the old rows, so refreshing twice does not
				// show the tasks twice.
				taskList = new ArrayList<ADShakeTaskListResponse>();
				imageLoader = new ImageLoader();
				adapter = new TaskAdapter();
				listView.setAdapter(adapter);
				// Copies the array from the response. A response with three tasks leaves taskList
				// holding exactly those three.
				taskList.addAll(Arrays.asList(checkOutResponse.data.list));
				adapter.notifyDataSetChanged();
				// When task_name is non-empty, the title shows it and is placed between the left
				// and right buttons, centred, so a long name does not run under them.
				if (!"".equals(checkOutResponse.data.task_name)) {
					titleView.setText(checkOutResponse.data.task_name);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
					params.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
					params.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
					titleView.setLayoutParams(params);
					titleView.setGravity(Gravity.CENTER);
				}
			} else if (null != checkOutResponse
					&& "no".equals(checkOutResponse.status)) {
				ToastUtil.showToast(AdvertisementShakeActivity.this,
						checkOutResponse.message);
			}
		}
	};

	/**
	 * Runs the first check from onCreate and every check from the close button. On "ok" it calls
	 * initShake and then appends the tasks.
	 */
	private class CheckOutTask extends
			AsyncTask<Object, Object, Void> {

		Dialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialogs
					.createLoadingDialog(AdvertisementShakeActivity.this);
			loadingDialog.show();

			checkOutResponse = new ADShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... args) {
			StringBuilder builder = new StringBuilder();
			builder.append("cflag=").append(
					UserSession.getCflag(AdvertisementShakeActivity.this));
			builder.append("&source=").append("yaoyiyao");
			builder.append("&uid=").append(
					Integer.toString(UserSession
							.getUid(AdvertisementShakeActivity.this)));
			builder.append("&time_str=").append(
					Long.toString(System.currentTimeMillis()));
			String json = WapiUtil.postQuery(
					"http://api.example/hd/api.php/shakegg/checkout", builder.toString());
			WapiUtil.jsonToObject(checkOutResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();

			checkingOut = false;
			if (null != checkOutResponse && "ok".equals(checkOutResponse.status)) {
				// This must come before addAll, because initShake is what creates taskList and
				// adapter. Each later "ok" calls it again, which builds a new sound pool, listener
				// and empty list.
				initShake();
				taskList.addAll(Arrays.asList(checkOutResponse.data.list));
				adapter.notifyDataSetChanged();
				if (!"".equals(checkOutResponse.data.task_name)) {
					titleView.setText(checkOutResponse.data.task_name);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
					params.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
					params.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
					titleView.setLayoutParams(params);
					titleView.setGravity(Gravity.CENTER);
				}
			} else if (null != checkOutResponse
					&& "no".equals(checkOutResponse.status)) {
				ToastUtil.showToast(AdvertisementShakeActivity.this,
						checkOutResponse.message);
			}
		}
	};

	public class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while taskList is null, so the adapter can be attached before any data
			// arrives.
			return taskList == null ? 0 : taskList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the task, so callers get an index to look up in
			// taskList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused. The holder stored as the tag saves looking the child views up again
			// for recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AdvertisementShakeActivity.this)
						.inflate(R.layout.adtask_list_item, null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.textViewPostStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the task image from task_img, its name and the status text straight
			// from the response.
			imageLoader.displayImage(taskList.get(position).task_img,
					holder.picture);
			holder.nameView.setText(taskList.get(position).task_name);
			holder.statusView.setText(taskList.get(position).status);
			return convertView;
		}

		public class ViewHolder {
			public ImageView picture;
			public TextView nameView;
			public TextView statusView;
		}
	};

	public void startVibrato() {
		// Following the Android pattern format, this waits 500 ms, vibrates 200 ms, pauses 500 ms
		// and vibrates 200 ms (1400 ms in total). A repeat index of -1 means it plays once.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	Animation.AnimationListener animListener = new FadeOutAnimationListener(
			this);

}
