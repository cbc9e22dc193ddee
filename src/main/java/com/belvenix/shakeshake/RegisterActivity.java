/*
 * Collects a user name, password, mobile number, captcha and optional invitation code, checks them
 * on the client and submits a registration request. On creation the activity gets a device
 * identifier (IMEI, or the UserSession unique id when that is empty) and starts CheckCodeTask.
 * That task posts the identifier, decrypts the reply into expectedCheckCode and draws it as a
 * captcha bitmap sized to its container. The register button starts RegisterTask only when the
 * typed code equals expectedCheckCode. A successful reply passes the entered data to
 * EnterCheckCodeActivity and closes this screen.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.RegisterResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.CaptchaGenerator;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;// 返回
	Button refreshButton;// 刷新
	TextView titleText;// 标题
	String imei;// 手机IMEI号
	Button registerButton;// 注册按钮
	EditText userNameInput;// 输入用户名
	EditText passwordInput;// 输入密码
	EditText mobileInput;// 输入手机号码
	EditText checkCodeInput;// 输入验证码
	EditText inviteCodeInput;// 输入邀请码
	FrameLayout checkCodeLayout;// 验证码容器
	ImageView checkCodeImage;// 验证码图片
	TextView agreementText;// 注册协议
	String[] errorMessages = { "用户名不合法！", "包含不允许注册的词语！", "用户名已经存在！",
			"Email格式有误！", "Email不允许注册！", "该 Email已经被注册！", "注册信息异常！", "手机号异常！" };
	String userName;
	String password;
	String mobile;
	String checkCode;
	String inviteCode;
	/**
	 * Set only by CheckCodeTask after a successful decrypt. It stays null until then, so every
	 * register attempt before that fails the captcha check.
	 */
	String expectedCheckCode;// 预期验证码
	/**
	 * Owned by the activity: it is recycled before it is replaced and again in onDestroy, so an
	 * old captcha bitmap is not kept after a refresh.
	 */
	Bitmap checkCodeBitmap = null;// 验证码图片

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Closes the screen and plays the reverse slide transition.
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// Fields are read and checked in order: user name, password, mobile, captcha. The first
		// empty one shows its own toast and shakes the button, and the fields after it are not
		// read. The values are stored in fields because RegisterTask reads them on its background
		// thread.
		case R.id.buttonRegister:
			userName = userNameInput.getText().toString().trim();
			if ("".equals(userName)||userName == null) {
				ToastUtil.showToast(this, R.string.enterusername);
				registerButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else {
				password = passwordInput.getText().toString().trim();
				if ("".equals(password)||password == null) {
					ToastUtil.showToast(this, R.string.enterpwd);
					registerButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				} else {
					mobile = mobileInput.getText().toString().trim();
					if ("".equals(mobile)||mobile == null) {
						ToastUtil.showToast(this, R.string.entermobile);
						registerButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
					} else {
						checkCode = checkCodeInput.getText().toString().trim();
						if ("".equals(checkCode)||checkCode == null) {
							ToastUtil.showToast(this, R.string.entercheckcode);
							registerButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						} else {
							// The typed code must match the decrypted code exactly, including
							// case. If no code has been loaded yet, this fails and is reported as
							// a wrong code.
							if (expectedCheckCode != null&&checkCode.equals(expectedCheckCode)) {
								inviteCode = inviteCodeInput.getText().toString().trim();
								// A blank invitation code becomes "0", so the request carries
								// invitation_code=0 and the next screen receives "0".
								if ("".equals(inviteCode)) {
									inviteCode = "0";
								}
								new RegisterTask().execute();
							} else {
								ToastUtil.showToast(this, R.string.entercheckcode2);
								registerButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
							}
						}
					}
				}
			}
			break;
		case R.id.buttonRefresh:// 刷新验证码
			// Disabled until CheckCodeTask's onPostExecute re-enables it, which blocks repeated
			// taps. The old image is cleared while the new one loads.
			refreshButton.setEnabled(false);
			checkCodeImage.setImageBitmap(null);
			new CheckCodeTask().execute();
			break;
		}

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.textviewtitle);
		titleText.setText(R.string.title_activity_register);
		registerButton = (Button) findViewById(R.id.buttonRegister);
		registerButton.setOnClickListener(this);
		userNameInput = (EditText) findViewById(R.id.editTextUserName);
		passwordInput = (EditText) findViewById(R.id.editTextUserPassword);
		mobileInput = (EditText) findViewById(R.id.editTextMobile);
		checkCodeInput = (EditText) findViewById(R.id.editTextCheckCode);
		inviteCodeInput=(EditText) findViewById(R.id.editTextInviteFriendCode);
		checkCodeLayout = (FrameLayout) findViewById(R.id.fl_CheckCode);
		checkCodeImage = (ImageView) findViewById(R.id.imageViewCheckCode);
		refreshButton = (Button) findViewById(R.id.buttonRefresh);
		refreshButton.setOnClickListener(this);
		agreementText = (TextView) findViewById(R.id.textViewAgreement);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		String agreementTitle;
		if (ToastUtil.isShakeEdition) {
			agreementTitle="《摇一摇软件许可及服务协议》";
		} else {
			agreementTitle="《摇看软件许可及服务协议》";
		}
		SpannableString s = new SpannableString("点击上面的\"获取短信验证码\"按钮，即表示你同意"+agreementTitle);
		// The span starts at the full length minus the title length, so only the trailing title is
		// clickable and the leading sentence stays plain text.
		s.setSpan(new AgreementSpan(agreementTitle), s.length() - agreementTitle.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(s);
		// The agreement line is fully built but hidden, so its link only responds if the view is
		// made visible.
		agreementText.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 获得手机IMEI号
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// getDeviceId can return null or empty. The UserSession id is then used so that requests
		// still carry an identifier.
		imei = telephonyManager.getDeviceId();
		if (ToastUtil.isEmpty(imei)) {
			imei = UserSession.getUniqueId(this);
		}
		// initView must run before CheckCodeTask starts, because onPostExecute uses refreshButton,
		// checkCodeLayout and checkCodeImage.
		initView();
		new CheckCodeTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
		// The null and isRecycled checks make this do nothing when no captcha was ever drawn.
		if (checkCodeBitmap != null&&!checkCodeBitmap.isRecycled()) {
			checkCodeBitmap.recycle();
			checkCodeBitmap=null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the statistics service sees matching pause and resume
		// events for this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	/**
	 * 加载验证码
	 */
	private class CheckCodeTask extends AsyncTask<Object, Object, Void> {
		CheckCodeResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each run. doInBackground fills it from the JSON reply.
			response = new CheckCodeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the main thread. The reply text is mapped onto response fields such as
			// status, message and data.
			String result = WapiUtil.postImei(
					"http://app.example/uc_yaoyiyao/synchronous.php?action=verify_code", imei);
			WapiUtil.jsonToObject(response, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshButton.setEnabled(true);
			// An empty identifier is reported as an IMEI error instead of a captcha error.
			if (imei != null&&!"".equals(imei)) {
				if (response != null && "ok".equals(response.status)) {
					try {
						// response.data holds the encrypted code, and decrypting it gives the text
						// the user must type. Any exception from decrypting or drawing ends in the
						// same generic toast.
						expectedCheckCode=new Encryptor("ENCRYPTION_KEY_PLACEHOLDER").decrypt(response.data);
						if (checkCodeBitmap!=null&&!checkCodeBitmap.isRecycled()) {
							checkCodeBitmap.recycle();
						}
						// Drawn at the container's current pixel size with 25dp text. Before the
						// first layout pass that width and height are zero.
						checkCodeBitmap=CaptchaGenerator.createCaptchaBitmap(checkCodeLayout.getWidth(), checkCodeLayout.getHeight(), expectedCheckCode, ToastUtil.dipToPx(RegisterActivity.this, 25f));
						// A null bitmap leaves the image empty, but expectedCheckCode is already
						// set, so the code can still be checked.
						if (checkCodeBitmap!=null) {
							checkCodeImage.setImageBitmap(checkCodeBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(RegisterActivity.this, "获取服务器验证码异常！");
					}
				} else if (response != null) {
					// Any status other than ok shows the server's own message.
					ToastUtil.showToast(RegisterActivity.this, response.message);
				}
			} else {
				ToastUtil.showToast(RegisterActivity.this, "获取手机IMEI号异常，请使用手机注册！");
			}
		}
	}

	/**
	 * 注册请求
	 */
	private class RegisterTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;
		RegisterResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown for the whole request and dismissed in onPostExecute whatever the outcome.
			progressDialog = LoadingDialogs.create(RegisterActivity.this);
			progressDialog.show();
			response = new RegisterResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Only the user name and password are URL-encoded. The other values are appended as
			// stored, and the request is marked step=1.
			String result = WapiUtil.postQuery("http://app.example/uc_yaoyiyao/synchronous.php?action=register_new",
					"&imei=" + imei + "&step=1&username=" + WapiUtil.encodeParam(userName)
							+ "&mobile=" + mobile + "&password=" + WapiUtil.encodeParam(password)
							+ "&cflag=" + UserSession.getChannelFlag(RegisterActivity.this)
							+ "&vcode=" + checkCode + "&invitation_code="
							+ inviteCode);
			WapiUtil.jsonToObject(response, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On ok, the entered values go to EnterCheckCodeActivity with type 2. This activity
			// then finishes, so pressing back does not return to the form.
			if (response != null && "ok".equals(response.status)) {
				Intent finalIntent = new Intent(RegisterActivity.this,
						EnterCheckCodeActivity.class);
				finalIntent.putExtra("username", userName);
				finalIntent.putExtra("pwd",password);
				finalIntent.putExtra("mobile", mobile);
				finalIntent.putExtra("type", 2);
				finalIntent.putExtra("invitation_code", inviteCode);
				startActivity(finalIntent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (response!=null&&"no".equals(response.status)) {
				ToastUtil.showToast(RegisterActivity.this, response.message);
			}
		}
	}
	/**
	 * 协议链接
	 */
	private class AgreementSpan extends ClickableSpan{
		/**
		 * Used both as the link text and as the page title on the agreement screen.
		 */
		String title;
		public AgreementSpan(String title) {
			this.title=title;
		}
		@Override
		public void onClick(View widget) {
			// Opens the agreement in WebViewActivity, passing the link text as its title and a
			// fixed page address.
			Intent intent=new Intent(RegisterActivity.this,WebViewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", "http://app.example//plugin.php?id=app_shake:viewthread&tid=32136");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
	}
}
