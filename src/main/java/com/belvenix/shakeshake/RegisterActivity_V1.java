/*
 * Runs a two-stage phone sign-up screen. Tapping the code button posts the device id, decrypts the
 * returned value and passes it with the phone number to an SMS request; when that succeeds, the
 * button is locked behind a 60-second countdown driven by a Timer that posts ticks to a Handler.
 * The first stage then sends the typed SMS code and, on an "ok" status, swaps in the second stage
 * with a slide-in. The second stage sends name, password and invite code and, on success,
 * broadcasts the credentials inside the app and closes. Inputs are copied into shared activity
 * fields on the UI thread before each task reads them in the background.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.RegisterResponse;
import com.belvenix.response.RegisterStep2Response_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterActivity_V1 extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	RelativeLayout stage1Layout;
	EditText phoneEdit;
	EditText codeEdit;
	Button getCodeButton;
	Button stage1Button;
	RelativeLayout stage2Layout;
	EditText nameEdit;
	EditText pwdEdit;
	EditText inviteCodeEdit;
	Button inviteCodeButton;
	Button stage2Button;

	/**
	 * Filled from the inputs by onClick (imei by onCreate) and read later by the background tasks,
	 * so each must be set before its task is started.
	 */
	String username, password, phone, inviteCode, smsCode, imei;

	Timer timer;
	TimerTickTask countdownTask;
	private final int tickInterval = 1000;
	private final int tickWhat = 1;
	private final int maxCountdown = 60;
	/**
	 * Reset to maxCountdown by every enableRepostBtn call, so each new lock starts again from 60.
	 */
	int countdown = maxCountdown;

	// Posts a tick message to the handler once per interval
	public class TimerTickTask extends TimerTask {
		@Override
		public void run() {
			// run executes on the Timer's own thread, so it only posts a message to the handler
			// instead of touching views.
			handler.sendMessage(handler.obtainMessage(tickWhat));
		}
	}

	/**
	 * Creates the timer and task only when they are null. A cancelled Timer or TimerTask cannot be
	 * scheduled again, so callers run stopTimer first to get fresh instances here. Delay 0 fires
	 * the first tick at once, then every 1000 ms.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (countdownTask == null) {
			countdownTask = new TimerTickTask();
		}

		timer.schedule(countdownTask, 0, tickInterval);
	}

	/**
	 * Cancels and nulls both so the next startTimer builds new ones; does nothing when both are
	 * already null.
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

	Handler handler = new TimerHandler(this);

	/**
	 * true stops ticking and restores the normal white label and background; false restarts the
	 * timer and shows the remaining seconds, 60 at first, in half-transparent white (alpha 7F)
	 * with the locked background.
	 */
	public void enableRepostBtn(boolean enable) {
		countdown = maxCountdown;
		getCodeButton.setEnabled(enable);

		if (enable) {
			stopTimer();

			getCodeButton.setText("获取短信\n验 证 码");
			getCodeButton.setTextColor(Color.WHITE);
			getCodeButton.setBackgroundResource(R.drawable.getcode_btn);

		} else {
			// Stopping first keeps a second call from scheduling an already scheduled task.
			stopTimer();
			startTimer();

			getCodeButton.setText(countdown + "秒后\n重新获取");
			getCodeButton.setTextColor(Color.parseColor("#7FFFFFFF"));
			getCodeButton.setBackgroundResource(R.drawable.getcode_on);
		}
	}

	TranslateAnimation slideInAnimation;

	public void initAnimationTranslate() {
		// Starts one full width of the view to the right (1.0 relative to self) and ends at its
		// own place, so the second stage slides in from the right over 200 ms.
		slideInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setDuration(200);
	}

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_register);

		stage1Layout = (RelativeLayout) findViewById(R.id.rl_stage1);
		// Stage one starts visible and stage two gone; RegisterStep1Task swaps them on success.
		stage1Layout.setVisibility(View.VISIBLE);
		phoneEdit = (EditText) findViewById(R.id.editTextPhone);
		codeEdit = (EditText) findViewById(R.id.editTextCode);
		getCodeButton = (Button) findViewById(R.id.buttonGetCode);
		getCodeButton.setOnClickListener(this);
		stage1Button = (Button) findViewById(R.id.buttonStage1);
		stage1Button.setOnClickListener(this);

		stage2Layout = (RelativeLayout) findViewById(R.id.rl_stage2);
		stage2Layout.setVisibility(View.GONE);
		nameEdit = (EditText) findViewById(R.id.editTextName);
		pwdEdit = (EditText) findViewById(R.id.editTextPWD);
		inviteCodeEdit = (EditText) findViewById(R.id.editTextInviteCode);
		inviteCodeButton = (Button) findViewById(R.id.buttonInviteCode);
		inviteCodeButton.setOnClickListener(this);
		stage2Button = (Button) findViewById(R.id.buttonStage2);
		stage2Button.setOnClickListener(this);

		initAnimationTranslate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (id == R.id.buttonGetCode) {
			phone = phoneEdit.getText().toString().trim();
			// trim() makes a whitespace-only number count as empty, which shows a toast, shakes
			// the button and sends nothing.
			if ("".equals(phone) || phone == null) {
				ToastUtil.showToast(this, R.string.enterphone);
				getCodeButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}

			// Starts the chain CheckCodeTask then SmsCodeTask; the trimmed phone is kept in the
			// field for the SMS request.
			new CheckCodeTask().execute();

		} else if (id == R.id.buttonStage1) {
			phone = phoneEdit.getText().toString().trim();
			if ("".equals(phone) || phone == null) {
				ToastUtil.showToast(this, R.string.enterphone);
				stage1Button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}

			smsCode = codeEdit.getText().toString().trim();
			if ("".equals(smsCode) || smsCode == null) {
				ToastUtil.showToast(this, R.string.entercheckcode);
				stage1Button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}

			// Runs only when both the phone and the SMS code are non-empty after trimming.
			new RegisterStep1Task().execute();

		} else if (id == R.id.buttonInviteCode) {
			// Only hides the button; the invite code field is still read in stage two either way.
			inviteCodeButton.setVisibility(View.GONE);

		} else if (id == R.id.buttonStage2) {
			inviteCode = inviteCodeEdit.getText().toString().trim();
			if ("".equals(inviteCode) || inviteCode == null) {
				// An empty invite code is sent as "0" rather than left blank.
				inviteCode = "0";
			}

			username = nameEdit.getText().toString().trim();
			if ("".equals(username) || username == null) {
				ToastUtil.showToast(this, R.string.enterusername);
				stage2Button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}

			password = pwdEdit.getText().toString().trim();
			if ("".equals(password) || password == null) {
				ToastUtil.showToast(this, R.string.enterpwd);
				stage2Button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}

			new RegisterStep2Task().execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v1);
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// getDeviceId can return null where no id is available, so the UserSession fallback is
		// used when the check reports it empty.
		imei = telephonyManager.getDeviceId();
		
		if(ToastUtil.isEmpty(imei)){
			imei = UserSession.getFallbackImei(this);
		}	

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
		// Stops the timer so no more ticks are posted after the screen is gone.
		stopTimer();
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

	private class CheckCodeTask extends AsyncTask<Object, Void, Void> {
		CheckCodeResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object is created here and filled in place by jsonToObject in the
			// background.
			response = new CheckCodeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://shake.example/uc_yaoyiyao/synchronous.php?action=verify_code";
			String responsestr = WapiUtil.postImei(url, imei);
			
			WapiUtil.jsonToObject(response, responsestr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only "ok" and "no" are acted on; any other status, including one left unset by a
			// failed request, does nothing.
			if (response != null && "ok".equals(response.status)) {
				try {
					// The server sends the verification code encrypted
					String content = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER").decrypt(response.data);
					// The decrypted value arrives as params[0] in SmsCodeTask and is sent as
					// vcode.
					new SmsCodeTask().execute(content);

				} catch (Exception e) {
					e.printStackTrace();
					// Any decryption failure ends the chain with a toast, and no SMS request is
					// made.
					ToastUtil.showToast(RegisterActivity_V1.this, "获取服务器验证码异常！");
				}

			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
			}
		}
	}

	private class RegisterStep1Task extends AsyncTask<Object, Void, Void> {
		RegisterResponse response;
		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(RegisterActivity_V1.this);
			progressDialog.show();
			
			response = new RegisterResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Step 1 sends the device id, client flag, current time in milliseconds and the typed
			// SMS code to register_new_v4.
			String postData = "&imei=" + imei
			+ "&source=yaoyiyao"
			+ "&step=1"
			+ "&cflag=" +  UserSession.getCflag(RegisterActivity_V1.this)
			+ "&time_str=" + Long.toString(System.currentTimeMillis())
			+ "&smscode=" + smsCode;		
					
			String url = "http://shake.example/uc_yaoyiyao/synchronous.php?action=register_new_v4";
			String responsestr = WapiUtil.postQuery(url, postData);
			
			WapiUtil.jsonToObject(response, responsestr);		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before the status check so the dialog closes on every outcome.
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status)) {
				stage1Layout.setVisibility(View.GONE);
				inviteCodeButton.setVisibility(View.VISIBLE);
				stage2Layout.setVisibility(View.VISIBLE);
				// Uses the animation built by initAnimationTranslate during initView.
				stage2Layout.startAnimation(slideInAnimation);

			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
			}
		}
	}
	
	private class RegisterStep2Task extends AsyncTask<Object, Void, Void> {
		RegisterStep2Response_V1 response;
		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(RegisterActivity_V1.this);
			progressDialog.show();
			
			response = new RegisterStep2Response_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Step 2 uses the same action with step=2; only username and password go through
			// encodeParam, while the other values are appended as typed.
			String postData = "&imei=" + imei
			+ "&source=yaoyiyao"
			+ "&step=2"
			+ "&cflag=" +  UserSession.getCflag(RegisterActivity_V1.this)
			+ "&time_str=" + Long.toString(System.currentTimeMillis())
			+ "&sms_code=" + smsCode
			+ "&username=" + WapiUtil.encodeParam(username)
			+ "&password=" + WapiUtil.encodeParam(password)
			+ "&invitation_code=" + inviteCode;
			
			String url = "http://shake.example/uc_yaoyiyao/synchronous.php?action=register_new_v4";
			String responsestr = WapiUtil.postQuery(url, postData);
			
			WapiUtil.jsonToObject(response, responsestr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
				
				// The local broadcast carries username and password under "username" and "pwd" to
				// receivers in this package registered for "receivedata".
				Intent intent = new Intent("receivedata");
				intent.setPackage(getPackageName());
				intent.putExtra("username", username);
				intent.putExtra("pwd", password);
				LocalBroadcastManager.getInstance(RegisterActivity_V1.this).sendBroadcast(intent);
				
				// On failure the screen stays open in stage two so the user can correct input and
				// retry.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
			}
		}
	}

	private class SmsCodeTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		RegisterResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new RegisterResponse();
			progressDialog = LoadingDialogs.create(RegisterActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the decrypted value from CheckCodeTask; phone is the value stored when
			// the code button was tapped.
			String postData = "&imei=" + imei
			+ "&source=yaoyiyao"
			+ "&mobile=" + phone
			+ "&cflag=" + UserSession.getCflag(RegisterActivity_V1.this)
			+ "&time_str=" + Long.toString(System.currentTimeMillis())
			+ "&vcode=" + params[0];

			String url = "http://shake.example/uc_yaoyiyao/synchronous.php?action=smscode";
			String responsestr = WapiUtil.postQuery(url, postData);
			
			WapiUtil.jsonToObject(response, responsestr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
				// Success locks the code button and starts the 60-second countdown; a "no" status
				// leaves the button enabled.
				enableRepostBtn(false);

			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity_V1.this, response.message);
			
			}
		}
	}
}
