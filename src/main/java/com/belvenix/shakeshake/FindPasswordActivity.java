/*
 * Handles the first step of password recovery. The next button checks that the username and mobile
 * are not empty, then starts FindPasswordTask. The task posts the device id to get an encrypted
 * server code, decrypts it, then posts step 1 of the findpwd action with the username, the mobile
 * and that code. On "ok" it opens EnterCheckCodeActivity and closes this page; on "no" it shows
 * the server's message. The device id is read once in onCreate and falls back to UserSession's
 * unique id when the phone reports none.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 找回密码页面 - 用户名与手机号：服务器发出短信验证码后进入输入验证码页面
 */
public class FindPasswordActivity extends SwipeBackActivity implements OnClickListener {

	Button backButton;
	TextView titleView;
	EditText userNameInput;
	EditText mobileInput;
	Button nextButton;
	String username;
	String mobile;
	/**
	 * Device id sent in both requests. It is set in onCreate, before any click can use it.
	 */
	String imei;

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_findpassword);
		userNameInput = (EditText) findViewById(R.id.editTextUserName);
		mobileInput = (EditText) findViewById(R.id.editTextMobile);
		nextButton = (Button) findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonNext:
			username = userNameInput.getText().toString().trim();
			mobile = mobileInput.getText().toString().trim();
			// The username is checked first, so when both are empty only its prompt shows. The
			// shake animation marks the refused button.
			if ("".equals(username)) {
				ToastUtil.show(this, R.string.enterusername);
				nextButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else if ("".equals(mobile)) {
				ToastUtil.show(this, R.string.entermobile);
				nextButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else {
				new FindPasswordTask().execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null or an empty string on some devices, and isEmpty then
		// switches to the stored unique id.
		imei = telephonyManager.getDeviceId();
		if (ToastUtil.isEmpty(imei)) {
			imei = UserSession.getUniqueId(this);
		}
		// Runs after setContentView, since initView looks up views in that layout.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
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

	/** Fetches the server's code for this phone, then asks for the SMS code to be sent. */
	private class FindPasswordTask extends AsyncTask<Void, Void, Void> {

		Dialog dialog;
		FindPwdResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialogs.create(FindPasswordActivity.this);
			dialog.show();
			// The response is created here so onPostExecute can read its status even when a step
			// fails.
			response = new FindPwdResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			CheckCodeResponse codeResponse = new CheckCodeResponse();
			WapiUtil.jsonToObject(codeResponse, WapiUtil.postImei("http://api.shake.example/uc_yaoyiyao/synchronous.php?action=verify_code", imei));
			// When the code request is not "ok", the task ends early and copies that status and
			// message, so onPostExecute reports them.
			if (!"ok".equals(codeResponse.status)) {
				response.status = codeResponse.status;
				response.message = codeResponse.message;
				return null;
			}
			try {
				// Decrypting and the second request share one try block, so a failure in either
				// becomes status "no" with a fixed message.
				String vcode = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER").decrypt(codeResponse.data);
				String postData = "&imei=" + imei + "&step=1" + "&username=" + username + "&mobile=" + mobile + "&vcode=" + vcode;
				WapiUtil.jsonToObject(response, WapiUtil.postQuery("http://api.shake.example/uc_yaoyiyao/synchronous.php?action=findpwd", postData));
			} catch (Exception e) {
				e.printStackTrace();
				response.status = "no";
				response.message = "获取服务器验证码异常！";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if ("ok".equals(response.status)) {
				Intent intent = new Intent(FindPasswordActivity.this, EnterCheckCodeActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("mobile", mobile);
				// Type 1 marks this as the password reset path.
				intent.putExtra("type", 1);
				startActivity(intent);
				// This page is finished, so going back from the code page skips it.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if ("no".equals(response.status)) {
				ToastUtil.show(FindPasswordActivity.this, response.message);
			}
		}
	}
}
