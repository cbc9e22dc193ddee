/*
 * Shows the success page after registering or resetting a password and hands the credentials back.
 * onCreate reads the username, password and type extras and picks the texts; the login button
 * sends them in a local broadcast with the action "receivedata", then closes the page.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 注册成功 / 密码重置成功页面：登录按钮把用户名和密码交给登录页面
 */
public class CheckSucceedActivity extends SwipeBackActivity implements OnClickListener {

	String username;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_succeed);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("pwd");
		// Only type 2 selects the register texts. A missing type falls back to 1, and any value
		// other than 2 shows the reset texts.
		boolean register = intent.getIntExtra("type", 1) == 2;
		((TextView) findViewById(R.id.textviewtitle)).setText(register ? R.string.title_activity_register_suc : R.string.title_activity_password_reset_suc);
		((TextView) findViewById(R.id.textViewSucceed)).setText(register ? R.string.register_succeed : R.string.password_reset_succeed);
		Button loginButton = (Button) findViewById(R.id.buttonLogin);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The broadcast reaches only receivers registered with LocalBroadcastManager in this
		// process for "receivedata". The extras are the values read in onCreate, and are null
		// where the starting intent had none.
		Intent intent = new Intent("receivedata");
		intent.setPackage(getPackageName());
		intent.putExtra("username", username);
		intent.putExtra("pwd", password);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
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
}
