/*
 * Runs the verification-code step of two flows chosen by the "type" extra: 1 recovers a password,
 * 2 registers an account. onCreate resolves a device id (the telephony id, else
 * UserSession.getUniqueId), reads the extras in initView and starts a 60-second countdown while
 * the resend button is disabled. Resend runs FetchVerifyCodeTask, which decrypts a code returned
 * for the device id and chains SubmitVerifyCodeTask to post step 1; when that succeeds, the
 * countdown restarts. Next posts step 2 with the typed code through SubmitCodeTask and, on "ok",
 * opens the following screen and finishes. Both resend tasks share progressDialog: the first
 * creates it, and whichever ends the chain dismisses it.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.FindPwdResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 填写验证码页面
 *	type: 1 找回密码, 2 注册
 */
public class EnterCheckCodeActivity extends SwipeBackActivity implements OnClickListener{
	
	/**
	 * Device id sent by every request in this screen; it falls back to UserSession.getUniqueId
	 * when the telephony id is empty.
	 */
	String imei;
	/**
	 * Decrypted code produced by FetchVerifyCodeTask and sent as vcode by SubmitVerifyCodeTask; it
	 * stays null until a resend succeeds.
	 */
	String serverCode;
	/**
	 * Read only in the register flow and sent as invitation_code in step 1.
	 */
	String invitationCode;
	Button backButton;
	TextView titleView;
	TextView mobileView;
	EditText codeInput;
	Button repostButton;
	Button nextButton;
	TextView nextLabel;
	String username;
	String mobile;
	/**
	 * Set only in the register flow; it is forwarded as "pwd" to the next screen after step 2.
	 */
	String password;
	/**
	 * Trimmed user input stored by the Next click and read on the background thread of
	 * SubmitCodeTask as sms_code.
	 */
	String checkCode;
	
	/**
	 * Together with countdownTask, this drives the countdown; both are null whenever no countdown
	 * is scheduled.
	 */
	Timer timer;
	CountdownTask countdownTask;
	private final int tickMillis = 1000;
	private final int defaultFlow = 1;
	private final int countdownSeconds = 60;
	/**
	 * Remaining seconds shown on the resend button. enableRepostBtn resets it to 60, and only
	 * handler decrements it, on the main thread.
	 */
	int secondsLeft = countdownSeconds;
	/**
	 * Holds 1 or 2 from the "type" extra and defaults to 1; any other value leaves the step 1 and
	 * step 2 post data null.
	 */
	int flowType;
	private final int flowFindPassword = 1;
	private final int flowRegister = 2;
	/**
	 * Created by FetchVerifyCodeTask and closed by it on failure, or by SubmitVerifyCodeTask when
	 * the chain reaches step 1.
	 */
	Dialog progressDialog = null;
	
	/**
	 * 设置重新获取验证码按钮是否可用
	 */
	public void enableRepostBtn(boolean enable) {
		// Both branches reset the count to 60 first. Enabling stops the countdown so no later tick
		// rewrites the label. Disabling restarts it, and the immediate first tick turns the shown
		// 60 into 59.
		secondsLeft = countdownSeconds;
		repostButton.setEnabled(enable);
		if (enable) {			
			stopTimer();
			repostButton.setText("重新获取");
			repostButton.setTextColor(Color.WHITE);
			repostButton.setBackgroundResource(R.drawable.findpwd_btn_bg_btn);
		}
		else {			
			startTimer();
			repostButton.setText(secondsLeft+"秒后重新获取");
			repostButton.setTextColor(Color.parseColor("#7FFFFFFF"));
			repostButton.setBackgroundResource(R.drawable.repost_btn_bg_btn);
		}
	}
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		// pwd and invitation_code are read only when flowType is 2, so password and invitationCode
		// stay null in the recovery flow.
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		mobile = intent.getStringExtra("mobile");
		flowType = intent.getIntExtra("type", defaultFlow);
		if (flowType == flowRegister) {
			password = intent.getStringExtra("pwd");
			invitationCode = intent.getStringExtra("invitation_code");
		}
		
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_entercheckcode);
		
		mobileView = (TextView) findViewById(R.id.textViewMobile);
		mobileView.setText(mobile);
		codeInput = (EditText) findViewById(R.id.editTextCheckCode);
		repostButton = (Button) findViewById(R.id.buttonRepost);
		// Disabled here because onCreate starts the countdown right after initView; handler
		// re-enables the button once the count runs out.
		repostButton.setEnabled(false);
		repostButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this);
		nextLabel = (TextView) findViewById(R.id.textViewNext);
		// A type other than 1 or 2 leaves the label text that the layout defines.
		if (flowType == flowFindPassword) {
			nextLabel.setText(R.string.cc_type_findpassword);
		}
		else if (flowType == flowRegister) {
			nextLabel.setText(R.string.cc_type_register);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonRepost:
			new FetchVerifyCodeTask().execute();
			break;
		case R.id.buttonNext:
			// An empty trimmed code is rejected with a toast and a shake animation, and no request
			// is sent.
			checkCode = codeInput.getText().toString().trim();
			if ("".equals(checkCode) || checkCode == null) {
				ToastUtil.show(EnterCheckCodeActivity.this, R.string.entercheckcode);
				nextButton.startAnimation(AnimationUtils.loadAnimation(EnterCheckCodeActivity.this, R.anim.shake));
				
				return;
			}
			new SubmitCodeTask().execute();
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entercheckcode);
		// The telephony device id can come back empty; in that case UserSession.getUniqueId
		// supplies the value sent as imei.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		if (ToastUtil.isEmpty(imei)) {
			imei = UserSession.getUniqueId(this);
		}
		initView();
		// Starts the first countdown at once, so resend stays unavailable for about 60 seconds
		// after the screen opens.
		startTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
		// Cancels the timer so that no further tick messages reach handler after the activity is
		// destroyed.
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
	
	/**
	 * Requests an encrypted code for the device id and, on success, hands off to
	 * SubmitVerifyCodeTask while leaving progressDialog open.
	 */
	private class FetchVerifyCodeTask extends AsyncTask<Void, Void, Void> {//获取验证码
		
		CheckCodeResponse response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(EnterCheckCodeActivity.this);
			progressDialog.show();
			response = new CheckCodeResponse();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=verify_code";
			// Runs on a background thread; the parsed JSON fills response, which onPreExecute
			// created on the UI thread.
			String result = WapiUtil.postImei(url, imei);
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The device id is checked only after the request has run; an empty value closes the
			// dialog and ends the chain with a toast.
			if (imei == null || "".equals(imei)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.show(EnterCheckCodeActivity.this, "获取手机IMEI号异常！");
				return;
			}
			// Any status other than "ok" closes the dialog and ends the chain, showing the server
			// message.
			if (response == null || !"ok".equals(response.status)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (response != null) {
					ToastUtil.show(EnterCheckCodeActivity.this, response.message);
				}
				return;
			}
			try {
				// Decrypts response.data with Encryptor. A null result or any exception closes the
				// dialog and shows a toast; otherwise the dialog stays open for step 1.
				serverCode = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER").decrypt(response.data);
				if (serverCode != null) {
					new SubmitVerifyCodeTask().execute();
				}
				else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtil.show(EnterCheckCodeActivity.this, "获取服务器验证码为空！");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.show(EnterCheckCodeActivity.this, "获取服务器验证码异常！");
				return;
			}
		}
	}
	
	class CountdownTask extends TimerTask {//计时重发器

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts what=1 to handler and leaves all view
			// updates to the main thread.
			handler.sendMessage(handler.obtainMessage(1));
		}
		
	}
	
	//每秒刷新倒计时，结束后恢复重新获取按钮
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: starting from 60, successive ticks show 59 down to 0, and the tick
				// after 0 calls enableRepostBtn(true), which stops the timer and enables resend.
				if (secondsLeft > 0) {
					--secondsLeft;
					repostButton.setText(secondsLeft+"秒后重新获取");
				}
				else {
					enableRepostBtn(true);
				}
				break;
			}
		};
		
	};
	
	public void startTimer() {//时间重发
		// Reuses any existing timer and task. A TimerTask can be scheduled only once, so this must
		// be the first call or come after stopTimer. Ticks start immediately and repeat every
		// tickMillis.
		if (timer == null) {
			timer = new Timer();
		}
		if (countdownTask == null) {
			countdownTask = new CountdownTask();
		}
		timer.schedule(countdownTask, 0, tickMillis);
	}
	
	public void stopTimer() {//时间停止
		if (timer != null) {
			// A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled to let
			// the next startTimer create fresh ones.
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}
	
	private class SubmitVerifyCodeTask extends AsyncTask<Void, Void, Void> {
		
		FindPwdResponse response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new FindPwdResponse();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Step 1 posts the decrypted server code as vcode; the default URL and null postData
			// remain when flowType is neither 1 nor 2.
			String urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=register_new";
			String postData = null;
			if (flowType == flowFindPassword) {
				urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=findpwd";
				postData = "&imei="+ imei
						+ "&step=1"
						+ "&username="+ username
						+ "&mobile="+ mobile
						+ "&vcode="+ serverCode;
			}
			else if (flowType == flowRegister) {
				urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=register_new";
				// Only the register flow passes username and password through encodeParam and adds
				// cflag and invitation_code.
				postData = "&imei="+ imei
						+ "&step=1"
						+ "&username="+ WapiUtil.encodeParam(username)
						+ "&mobile="+ mobile
						+ "&password="+ WapiUtil.encodeParam(password)
						+ "&cflag="+ UserSession.getCflag(EnterCheckCodeActivity.this)
						+ "&vcode="+ serverCode
						+ "&invitation_code="+ invitationCode;
			}
			String result = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// As the last link of the resend chain, this closes the shared dialog whatever the
			// result.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// "ok" restarts the 60-second countdown with resend disabled, "no" shows the server
			// message, and any other result shows nothing.
			if (response != null && "ok".equals(response.status)) {
				enableRepostBtn(false);
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.show(EnterCheckCodeActivity.this, response.message);
			}
		}
	}
	
	/**
	 * Posts step 2 with the typed code, using its own dialog rather than progressDialog.
	 */
	private class SubmitCodeTask extends AsyncTask<Void, Void, Void> {
		
		Dialog dialog;
		FindPwdResponse response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialogs.create(EnterCheckCodeActivity.this);
			dialog.show();
			response = new FindPwdResponse();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String postData = null;
			// Both flows send identical fields; only the URL below differs, findpwd for type 1 and
			// register_new otherwise.
			if (flowType == flowFindPassword) {
				postData = "&imei="+ imei
						+ "&step=2"
						+ "&cflag="+ UserSession.getCflag(EnterCheckCodeActivity.this)
						+ "&sms_code="+ checkCode;
			}
			else if (flowType == flowRegister) {
				postData = "&imei="+ imei
						+ "&step=2"
						+ "&cflag="+ UserSession.getCflag(EnterCheckCodeActivity.this)
						+ "&sms_code="+ checkCode;
			}
			String urlString;
			if (flowType == flowFindPassword) {
				urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=findpwd";
			}
			else {
				urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=register_new";
			}
			String result = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (response != null && "ok".equals(response.status)) {
				Intent intent = null;
				// Registration goes to CheckSucceedActivity when ToastUtil.channelSelected or
				// shopSelected is set, and otherwise to SelectChannelAfterRegActivity; both
				// receive the password and the server message.
				if (flowType == flowRegister) {
					if (ToastUtil.channelSelected || ToastUtil.shopSelected) {
						intent = new Intent(EnterCheckCodeActivity.this, CheckSucceedActivity.class);
					}
					else {
						intent = new Intent(EnterCheckCodeActivity.this, SelectChannelAfterRegActivity.class);
					}
					intent.putExtra("pwd", password);
					intent.putExtra("message", response.message);
				}
				else if (flowType == flowFindPassword) {
					// Recovery continues to EnterNewPasswordActivity, which also receives mobile.
					intent = new Intent(EnterCheckCodeActivity.this, EnterNewPasswordActivity.class);
					intent.putExtra("mobile", mobile);
				}
				// Each target also receives the username and the flow type before this screen
				// finishes.
				intent.putExtra("username", username);
				intent.putExtra("type", flowType);
				startActivity(intent);
				EnterCheckCodeActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.show(EnterCheckCodeActivity.this, response.message);
			}
		}
	}
	
}
