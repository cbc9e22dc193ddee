/*
 * Lets the signed-in user change the password. A commit click trims the three inputs and checks
 * them in a fixed order. On the first problem it toasts it and shakes the button; otherwise it
 * starts ChangePasswordTask. The task posts the uid, the URL-encoded old and new passwords and a
 * time stamp, then fills a FindPwdResponse. On "ok" it toasts the message and closes the screen;
 * on "no" it toasts the message and stays.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * 修改密码页面
 */
public class ChangePasswordActivity extends SwipeBackActivity implements OnClickListener {

	Button backButton;
	TextView titleView;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	Button commitButton;
	/**
	 * Set from the trimmed inputs in onClick before the task starts, and read by doInBackground on
	 * the worker thread.
	 */
	String oldPassword;
	String newPassword;

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_changepwd);
		oldPasswordInput = (EditText) findViewById(R.id.editTextOldPWD);
		newPasswordInput = (EditText) findViewById(R.id.editTextNewPWD);
		confirmPasswordInput = (EditText) findViewById(R.id.editTextConfirmPWD);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			oldPassword = oldPasswordInput.getText().toString().trim();
			newPassword = newPasswordInput.getText().toString().trim();
			String confirm = confirmPasswordInput.getText().toString().trim();
			// Checks run in the order old, new, confirm, match, so only the first failure is
			// reported; e.g. an empty old field plus a mismatch still gives enteroldpwd. 0 means
			// all passed, since Android resource ids are never 0.
			int error = "".equals(oldPassword) ? R.string.enteroldpwd : "".equals(newPassword) ? R.string.enternewpwd
					: "".equals(confirm) ? R.string.enternewpwdagain : !newPassword.equals(confirm) ? R.string.enternewpwderror : 0;
			if (error != 0) {
				ToastUtil.show(this, error);
				// The shake animation marks the rejected submit together with the toast; no
				// request is sent.
				commitButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				return;
			}
			new ChangePasswordTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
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

	private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

		Dialog dialog;
		FindPwdResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialogs.create(ChangePasswordActivity.this);
			dialog.show();
			// Made on the main thread before doInBackground fills it, so onPostExecute always has
			// an object to read.
			response = new FindPwdResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The action is already in the URL query, so the body only adds parameters, each
			// starting with "&"; the passwords go through encodeParam so characters such as "&"
			// cannot split the body.
			String postData = "&uid=" + UserSession.getUid(ChangePasswordActivity.this)
					+ "&password=" + WapiUtil.encodeParam(oldPassword)
					+ "&newpassword=" + WapiUtil.encodeParam(newPassword)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String result = WapiUtil.postQuery("http://api.shake.example/uc_yaoyiyao/synchronous.php?action=changepwd", postData);
			WapiUtil.jsonToObject(response, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Only "ok" closes the screen. "no" keeps the form for another try, and any other
			// status shows nothing.
			if ("ok".equals(response.status)) {
				ToastUtil.show(ChangePasswordActivity.this, response.message);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if ("no".equals(response.status)) {
				ToastUtil.show(ChangePasswordActivity.this, response.message);
			}
		}
	}
}
