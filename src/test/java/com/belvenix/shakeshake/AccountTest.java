/*
 * Runs the account screens as real activities under Robolectric against TestServer: login, SMS
 * registration, picture-code registration, password recovery and change, profile editing and SMS
 * invitation. Every test starts the server again and seeds the default user (uid 1001), so
 * registered names and verified phones last only within one test. Robolectric never launches the
 * activities a screen starts, so tests chain screens by hand: next waits for the intent a screen
 * starts and open builds the target activity from it. SMS codes are read back with TestServer.sms,
 * and new passwords such as a&b=c+d are always logged in with afterwards, so the &, = and + in
 * them must survive the requests.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The Robolectric application; UserSession reads and writes through it, and every activity in
	 * the test shares the same stored session.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(context);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the screen is visible and has sent its first
		// requests; a null intent opens it the way a plain launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void waitForToast(final String text) throws Exception {
		// Toasts that follow a server reply appear only after the background request ends, so this
		// polls instead of reading the toast at once.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent next(final Activity a) throws Exception {
		// peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
		// removes it, so a later call sees the next screen started.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** A phone that reports no IMEI (every phone from Android 10), with the device id the splash makes. */
	void noImei() {
		shadowOf((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		UserSession.setDeviceId(context, "123456699654321");
	}

	private LoginActivity login(String name, String password) throws Exception {
		// The uid is cleared first, so a successful login shows up as the uid changing away from
		// -1.
		UserSession.setUid(context, -1);
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.editTextUserName, name);
		type(login, R.id.editTextUserPassword, password);
		click(login, R.id.buttonLogin);
		return login;
	}

	@Test
	public void logInWithNameOrPhone() throws Exception {
		// The seeded user's phone number is used instead of the name; uid 1001 and the stored user
		// name show that the phone is resolved to the same account.
		final LoginActivity login = login("13800000001", "123456");
		TestServer.waitFor(() -> login.isFinishing());
		assertEquals(1001, UserSession.getUid(context));
		assertEquals("zhangsan", UserSession.getUserName(context));
	}

	@Test
	public void logInRefusesEmptyFieldsAndShowsServerMessage() throws Exception {
		// Empty fields are refused before any request, so the toast can be read at once without
		// waiting.
		login("", "");
		assertEquals(context.getString(R.string.enterphone), ShadowToast.getTextOfLatestToast());
		login("zhangsan", "");
		assertEquals(context.getString(R.string.enterpwd), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the server's own message, keeps the screen open and leaves the
		// uid at -1.
		LoginActivity wrong = login("zhangsan", "bad");
		waitForToast("密码错误");
		assertFalse(wrong.isFinishing());
		assertEquals(-1, UserSession.getUid(context));
		// The broadcast goes out on the main looper, so idling delivers it. The name field ends up
		// holding the account's user name, not the phone number that was sent.
		context.sendBroadcast(new Intent("receivedata").putExtra("username", "13800000001").putExtra("pwd", "123456"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("zhangsan", ((EditText) wrong.findViewById(R.id.editTextUserName)).getText().toString());
	}

	@Test
	public void registerBySmsCodeThenLoggedInAtOnce() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		UserSession.setUid(context, -1);
		click(login, R.id.buttonRegister);
		// The register screen is built from the intent that login started, so any extras login
		// adds reach it.
		RegisterActivity_V1 register = open(RegisterActivity_V1.class, next(login));
		type(register, R.id.editTextPhone, "13900000002");
		click(register, R.id.buttonGetCode);
		waitForToast("验证码已发送到13900000002");
		register.enableRepostBtn(false);
		// The code is read from the server's record of the SMS sent to this number, so it is
		// always the code the server expects.
		type(register, R.id.editTextCode, TestServer.sms("13900000002"));
		click(register, R.id.buttonStage1);
		// Stage 2 (name and password) becomes visible only after the server accepts the code.
		TestServer.waitFor(() -> register.findViewById(R.id.rl_stage2).getVisibility() == View.VISIBLE);
		type(register, R.id.editTextName, "lisi");
		type(register, R.id.editTextPWD, "a&b=c+d");
		click(register, R.id.buttonStage2);
		// A new account gets a uid above the seeded 1001, so waiting for any larger uid detects
		// the automatic login after registration.
		TestServer.waitFor(() -> UserSession.getUid(context) > 1001);
		assertEquals("lisi", UserSession.getUserName(context));
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerWithPictureCodeThenSmsCode() throws Exception {
		noImei();
		RegisterActivity register = open(RegisterActivity.class, null);
		// The refresh button is enabled again once a picture code has loaded; after a click the
		// test waits for it to be enabled again and for an image to show.
		TestServer.waitFor(() -> register.findViewById(R.id.buttonRefresh).isEnabled());
		click(register, R.id.buttonRefresh);
		TestServer.waitFor(() -> register.findViewById(R.id.buttonRefresh).isEnabled() && ((android.widget.ImageView) register.findViewById(R.id.imageViewCheckCode)).getDrawable() != null);
		type(register, R.id.editTextUserName, "zhaoliu");
		type(register, R.id.editTextUserPassword, "a&b=c+d");
		type(register, R.id.editTextMobile, "13500000005");
		type(register, R.id.editTextCheckCode, "x");
		click(register, R.id.buttonRegister);
		// A wrong picture code is refused at once, without a request: the toast is checked without
		// waiting.
		assertEquals(context.getString(R.string.entercheckcode2), ShadowToast.getTextOfLatestToast());
		type(register, R.id.editTextCheckCode, register.expectedCheckCode);
		click(register, R.id.buttonRegister);
		Intent check = next(register);
		assertEquals(EnterCheckCodeActivity.class.getName(), check.getComponent().getClassName());
		// Type 2 tells EnterCheckCodeActivity that the code is for registration; the recovery path
		// instead shows the cc_type_findpassword label.
		assertEquals(2, check.getIntExtra("type", 0));
		EnterCheckCodeActivity code = open(EnterCheckCodeActivity.class, check);
		type(code, R.id.editTextCheckCode, TestServer.sms("13500000005"));
		click(code, R.id.buttonNext);
		assertEquals(CheckSucceedActivity.class.getName(), next(code).getComponent().getClassName());
		// Logging in with the new name and password shows that the account exists once the SMS
		// code is accepted.
		login("zhaoliu", "a&b=c+d");
		TestServer.waitFor(() -> UserSession.getUid(context) > 1001);
	}

	/**
	 * Walks from login through recovery and SMS verification to the new-password screen, and
	 * leaves the new password typed but not committed.
	 */
	private EnterNewPasswordActivity verifiedToFindPassword(LoginActivity login) throws Exception {
		click(login, R.id.textViewFindPwd);
		FindPasswordActivity find = open(FindPasswordActivity.class, next(login));
		type(find, R.id.editTextUserName, "zhangsan");
		type(find, R.id.editTextMobile, "13800000001");
		click(find, R.id.buttonNext);
		EnterCheckCodeActivity check = open(EnterCheckCodeActivity.class, next(find));
		assertEquals(context.getString(R.string.cc_type_findpassword), ((TextView) check.findViewById(R.id.textViewNext)).getText().toString());
		type(check, R.id.editTextCheckCode, TestServer.sms("13800000001"));
		click(check, R.id.buttonNext);
		EnterNewPasswordActivity newPassword = open(EnterNewPasswordActivity.class, next(check));
		type(newPassword, R.id.editTextNewPassword, "a&b=c+d");
		return newPassword;
	}

	@Test
	public void aServerResetForgetsAVerifiedPhone() throws Exception {
		EnterNewPasswordActivity newPassword = verifiedToFindPassword(open(LoginActivity.class, null));
		// Starting the server again between verification and commit wipes the verified phone, so
		// the commit is refused with a request to verify first.
		TestServer.start();
		click(newPassword, R.id.buttonCommit);
		waitForToast("请先验证手机号");
	}

	@Test
	public void findPasswordBySmsCodeAndSetANewOne() throws Exception {
		noImei();
		LoginActivity login = open(LoginActivity.class, null);
		EnterNewPasswordActivity newPassword = verifiedToFindPassword(login);
		click(newPassword, R.id.buttonCommit);
		CheckSucceedActivity succeed = open(CheckSucceedActivity.class, next(newPassword));
		click(succeed, R.id.buttonLogin);
		// The success screen's login button logs in with the new password; the original login
		// screen finishes and the uid becomes the seeded 1001.
		TestServer.waitFor(() -> login.isFinishing());
		assertEquals(1001, UserSession.getUid(context));
	}

	@Test
	public void enterSmsCodeForRegistrationThenPickChannel() throws Exception {
		// The extras carry what registration would have passed on, including an invitation code of
		// "0".
		EnterCheckCodeActivity check = open(EnterCheckCodeActivity.class, new Intent().putExtra("type", 2)
				.putExtra("username", "wangwu").putExtra("mobile", "13700000003").putExtra("pwd", "a&b=c+d").putExtra("invitation_code", "0"));
		check.enableRepostBtn(true);
		// A tap on resend must disable the button again while the new code is pending.
		click(check, R.id.buttonRepost);
		TestServer.waitFor(() -> !check.findViewById(R.id.buttonRepost).isEnabled());
		type(check, R.id.editTextCheckCode, TestServer.sms("13700000003"));
		click(check, R.id.buttonNext);
		SelectChannelAfterRegActivity channel = open(SelectChannelAfterRegActivity.class, next(check));
		android.widget.ListView list = (android.widget.ListView) channel.findViewById(R.id.listView);
		// The channel list fills from the server; the click waits for all 3 rows, and position 1
		// picks the second one, which stores cflag "dmtv".
		TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		Intent succeed = next(channel);
		assertEquals(CheckSucceedActivity.class.getName(), succeed.getComponent().getClassName());
		assertEquals("wangwu", succeed.getStringExtra("username"));
		assertEquals("dmtv", UserSession.getCflag(context));
		login("wangwu", "a&b=c+d");
		TestServer.waitFor(() -> UserSession.getUid(context) > 1001);
	}

	@Test
	public void changePasswordFromProfile() throws Exception {
		EditMyDataActivity profile = open(EditMyDataActivity.class, null);
		click(profile, R.id.rl_changePWD);
		ChangePasswordActivity change = open(ChangePasswordActivity.class, next(profile));
		type(change, R.id.editTextOldPWD, "123456");
		type(change, R.id.editTextNewPWD, "a&b=c+d");
		// A confirmation that differs from the new password is refused before any request, so the
		// toast can be checked at once.
		type(change, R.id.editTextConfirmPWD, "abd");
		click(change, R.id.buttonCommit);
		assertEquals(context.getString(R.string.enternewpwderror), ShadowToast.getTextOfLatestToast());
		type(change, R.id.editTextConfirmPWD, "a&b=c+d");
		click(change, R.id.buttonCommit);
		TestServer.waitFor(() -> change.isFinishing());
		// Logging in with the new password works only if the change reached the server.
		final LoginActivity login = login("zhangsan", "a&b=c+d");
		TestServer.waitFor(() -> login.isFinishing());
	}

	@Test
	public void editProfileWithPickersAndNewAvatar() throws Exception {
		UserSession.setFirstRun(context, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		EditMyDataActivity profile = open(EditMyDataActivity.class, null);
		TestServer.waitFor(() -> "张三".equals(((EditText) profile.findViewById(R.id.editTextName)).getText().toString()));
		assertEquals("男", ((TextView) profile.findViewById(R.id.textViewSex)).getText().toString());
		click(profile, R.id.textViewBlood);
		// The blood picker is a PopupWindow whose content is a ListView; item 3 is the value that
		// reads back as "O" once the screen is reopened.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.widget.ListView) popup.getContentView()).performItemClick(null, 3, 3);
		type(profile, R.id.editTextName, "小张");
		// Saving sends the profile and finishes the screen; the new nickname is also kept in
		// UserSession.
		click(profile, R.id.buttonright);
		TestServer.waitFor(() -> profile.isFinishing());
		assertEquals("小张", UserSession.getNickname(context));
		EditMyDataActivity again = open(EditMyDataActivity.class, null);
		// A fresh screen loads the profile from the server, so "O" here shows that the blood type
		// was saved there.
		TestServer.waitFor(() -> "O".equals(((TextView) again.findViewById(R.id.textViewBlood)).getText().toString()));
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// Request code 5 is the crop result on this screen; its bitmap is uploaded as the new
		// avatar.
		again.onActivityResult(5, Activity.RESULT_OK, crop);
		TestServer.waitFor(() -> UserSession.getAvatar(context).startsWith("http://img.tvnews.example/files/avatar_1001"));
	}

	@Test
	public void inviteFriendsBySmsAndFetchWeChatCode() throws Exception {
		InviteFriendActivity invite = open(InviteFriendActivity.class, null);
		type(invite, R.id.editTextPhone1, "12345");
		// A five-digit number is refused, so no SMS is sent.
		click(invite, R.id.buttonInvite);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		type(invite, R.id.editTextPhone1, "13600000004");
		// The delete icon for the first field shows once the field holds text.
		assertEquals(View.VISIBLE, invite.findViewById(R.id.imageViewDel1).getVisibility());
		click(invite, R.id.buttonInvite);
		TestServer.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("13600000004", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The SMS goes to the typed number, and its text holds the user's invitation code.
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("YQ1001"));
		click(invite, R.id.buttonWXInvite);
		// The WeChat invite shows a dialog while it fetches its code; the test ends once that
		// dialog closes.
		TestServer.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
