/*
 * Sign-in screen that checks the entered user name and password, posts them to the login endpoint
 * on a background task, and on success stores the returned account fields in UserSession and
 * closes. Clicks on the back, login, register and find-password controls all arrive through
 * onClick. A LoginTask starts only after both inputs are non-empty once trimmed. A registration
 * screen opened with request code 1 can hand back a user name and password, which onActivityResult
 * fills in and submits at once. The userName and password fields are written on the UI thread and
 * read by LoginTask in the background.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.LoginResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LoginActivity extends SwipeBackActivity implements
		View.OnClickListener {

	Button leftButton;
	TextView titleText;
	TextView findPwdText;

	EditText userNameInput;
	EditText passwordInput;
	Button loginButton;
	Button registerButton;
	Button qqLoginButton;

	String userName;
	String password;
	ScrollView scrollView;

	String loginErrors[] = { "用户不存在，或者被删除", "密码错误" };
	
	/**
	 * Registered for local broadcasts with action "receivedata" in onCreate and unregistered in
	 * onDestroy, so it receives only while this activity exists.
	 */
	BroadcastReceiver dataReceiver = new LoginAutoFillReceiver(this);
	
	/**
	 * 显示页面信息
	 */
	public void initView() {
		leftButton = (Button) this.findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.textviewtitle);
		titleText.setText(R.string.title_activity_login);

		findPwdText = (TextView) this.findViewById(R.id.textViewFindPwd);
		findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwdText.setOnClickListener(this);

		scrollView = (ScrollView) this.findViewById(R.id.scrollView1);
		userNameInput = (EditText) this.findViewById(R.id.editTextUserName);
		passwordInput = (EditText) this
				.findViewById(R.id.editTextUserPassword);
		loginButton = (Button) this.findViewById(R.id.buttonLogin);
		loginButton.setOnClickListener(this);

		registerButton = (Button) this.findViewById(R.id.buttonRegister);
		registerButton.setOnClickListener(this);

		qqLoginButton = (Button) findViewById(R.id.buttonQQLogin);
		qqLoginButton.setOnClickListener(this);

	}
	
	
	/**
	 * Only request code 1, the code used when opening RegisterActivity_V1, triggers auto-login.
	 * Both extras go into the fields LoginTask reads and into the inputs, so the screen shows what
	 * is submitted. A result without a data intent changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理结果
		super.onActivityResult(requestCode, resultCode, data);
		// 请求码
		if (requestCode == 1 && data != null) {
			userName = data.getExtras().getString("username");
			userNameInput.setText(userName);// 用户名
			password = data.getExtras().getString("pwd");
			passwordInput.setText(password);// 密码

			Log.e("LoginActivity", "username = " + userName);
			new LoginTask().execute();
		}
	}
	/**
	 * 响应按钮事件
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if(id == R.id.buttonLogin){
			// The name is trimmed before the check, so input of only spaces counts as empty and
			// gets the toast and shake instead of a request.
			userName = userNameInput.getText().toString().trim();
			if ("".equals(userName) || userName == null) {
				ToastUtil.showToast(this, R.string.enterphone);
				loginButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else {

				password = passwordInput.getText().toString().trim();
				if ("".equals(password) || password == null) {
					ToastUtil.showToast(this, R.string.enterpwd);
					loginButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				} else {
					 new LoginTask().execute();
				}
			}
		} else if(id == R.id.buttonRegister){
			// Request code 1 must match the check in onActivityResult, or the returned credentials
			// are ignored.
			Intent intent = new Intent(LoginActivity.this,RegisterActivity_V1.class);
			// 启动Activity带回数据
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if(id == R.id.textViewFindPwd){
			Intent intent = new Intent(this, FindPasswordActivity.class);
			// 启动Activity不带回数据
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("receivedata");
		LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, filter);
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; cancelToast drops any toast still showing from
		// this screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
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

	/**
	 * Runs one login round trip. onPreExecute shows a loading dialog, doInBackground delegates the
	 * network call to doLogin, and onPostExecute passes control to onLoginResult on the UI thread,
	 * which dismisses the dialog.
	 */
	class LoginTask extends AsyncTask<Object, Integer, Void> {
		LoginResponse response;
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog = LoadingDialogs.create(LoginActivity.this);
			this.dialog.show();
		}

		/**
		 * Runs on the worker thread. It builds a form body like
		 * username=<encoded>&password=<encoded>&cflag=<value>&time_str=<millis>, where cflag comes
		 * from UserSession and time_str is the current time in milliseconds. It posts the body and
		 * fills the new LoginResponse from the reply.
		 */
		protected Void doLogin(Object... params) {
			
			response = new LoginResponse();
			String url = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=verification_new2";
			String postBody = new StringBuffer().append("username=").append(WapiUtil.encodeParam(userName))
					.append("&password=").append(WapiUtil.encodeParam(password)).append("&cflag=").append(UserSession.getCflag(LoginActivity.this))
					.append("&time_str=").append(Long.toString(System.currentTimeMillis())).toString();
			String responseStr = WapiUtil.postQuery(url, postBody);
			WapiUtil.jsonToObject(response, responseStr);

			return null;
		}

		protected void onLoginResult(Void v) {
			dialog.dismiss();
		
			// Status "ok" with data saves uid, user name and mobile, then closes the screen. The
			// nickname is saved only when non-null, so any stored nickname is otherwise kept.
			// Status "no" shows the server's message and shakes the button. Any other status, or
			// "ok" without data, only dismisses the dialog and leaves the form as it was.
			if (response != null && "ok".equals(response.status)) {
				if (response.data != null) {
					UserSession.setUid(LoginActivity.this,
							Integer.valueOf(response.data.uid));
					UserSession.setUserName(LoginActivity.this, response.data.username);
					UserSession.setMobile(LoginActivity.this,
							response.data.mobile);
					if (response.data.nickname != null) {
						UserSession.setNickname(LoginActivity.this,
								response.data.nickname);
					}
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(LoginActivity.this,
						response.message);
				loginButton.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake));
			}
		}

		@Override
		protected void onPostExecute(final Void result) {
			this.onLoginResult(result);
		}

		@Override
		protected Void doInBackground(Object... params) {
			return this.doLogin(params);
		}

	}

}
