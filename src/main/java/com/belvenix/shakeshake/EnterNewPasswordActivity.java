/*
 * Handles the last step of password recovery, reached from EnterCheckCodeActivity with username,
 * mobile and type extras. onCreate resolves the device id the same way that screen does, then
 * initView reads the extras and wires the back and commit buttons. Commit rejects an empty trimmed
 * password and otherwise runs SubmitPasswordTask, which posts step 3 to findpwd. On "ok", it opens
 * CheckSucceedActivity and finishes this screen.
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
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.FindPwdResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 找回密码页面 - 新密码
 */
public class EnterNewPasswordActivity extends SwipeBackActivity implements OnClickListener{
	
	Button backButton;
	TextView titleView;
	Button commitButton;
	EditText passwordInput;
	/**
	 * Taken from the "type" extra with a default of 1 and passed on unchanged to
	 * CheckSucceedActivity.
	 */
	int type;
	String username;
	String mobile;
	/**
	 * The step 3 request names no user, so this device id is its only identifying field.
	 */
	String imei;
	String newPassword;
	
	public void initView() {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		mobile = intent.getStringExtra("mobile");
		type = intent.getIntExtra("type", 1);
		
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_enternewpassword);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		passwordInput = (EditText) findViewById(R.id.editTextNewPassword);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			newPassword = passwordInput.getText().toString().trim();
			// An empty trimmed password is rejected with a toast and a shake animation, and no
			// request is sent.
			if ("".equals(newPassword) || newPassword == null) {
				ToastUtil.show(EnterNewPasswordActivity.this, R.string.enternewpassword);
				commitButton.startAnimation(AnimationUtils.loadAnimation(EnterNewPasswordActivity.this, R.anim.shake));
				
				return;
			}
			new SubmitPasswordTask().execute();
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_new_password);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		if (ToastUtil.isEmpty(imei)) {
			imei = UserSession.getUniqueId(this);
		}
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
	
	private class SubmitPasswordTask extends AsyncTask<Void, Void, Void> { //提交新密码
		
		Dialog dialog;
		FindPwdResponse response;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialogs.create(EnterNewPasswordActivity.this);
			dialog.show();
			response = new FindPwdResponse();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String urlString = "http://api.shake.example/uc_yaoyiyao/synchronous.php?action=findpwd";
			// Only the password goes through encodeParam; imei and step are sent as they are.
			String postData = "&imei="+ imei
					+ "&step=3"
					+ "&password="+ WapiUtil.encodeParam(newPassword);
			String result = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// On "ok", mobile is passed under the "username" key together with the plain new
			// password; "no" shows the server message, and any other result shows nothing.
			if (response != null && "ok".equals(response.status)) {
				Intent intent = new Intent(EnterNewPasswordActivity.this, CheckSucceedActivity.class);
				intent.putExtra("username", mobile);
				intent.putExtra("pwd", newPassword);
				intent.putExtra("type", type);
				startActivity(intent);
				EnterNewPasswordActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.show(EnterNewPasswordActivity.this, response.message);
			}
		}
	}

}
