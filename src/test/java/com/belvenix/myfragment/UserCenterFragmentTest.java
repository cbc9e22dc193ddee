/*
 * Drives the mine tab of FrameActivity under Robolectric against the local TestServer, with a
 * seeded user already logged in. setUp points ToastUtil's static storage paths under emulated
 * external storage, switches to the tab and waits for the score to load, so every test starts from
 * a filled-in fragment. The tests cover daily sign-in with the invitation share, the
 * gallery-to-crop avatar upload, and the path from profile edit to logout and back to the home
 * tab. After any tab switch the fragment is looked up again from fl_content rather than reusing
 * the old reference.
 */
package com.belvenix.myfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvenix.TestServer;
import com.belvenix.shakeshake.EditMyDataActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The mine tab: account, daily sign-in, invitation, avatar upload, profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
	android.app.Application app;
	ActivityController<FrameActivity> controller;
	FrameActivity frame;
	/**
	 * Found in the fl_content container once the mine radio button is checked; a test that leaves
	 * the tab must look the fragment up again instead of using this field.
	 */
	UserCenterFragment mine;

	@Before
	public void setUp() throws Exception {
		// Starting the server again resets its data, so nothing an earlier test changed (a
		// sign-in, an avatar) carries over.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
		TestServer.seededUser(app);
		UserSession.setUserName(app, "zhangsan");
		// currentIndex is a static field, so it is set back to -1 here; otherwise its value from
		// an earlier test would carry into this one.
		WapiUtil.currentIndex = -1;
		String root = android.os.Environment.getExternalStorageDirectory().getPath() + "/zhhz";
		// ToastUtil keeps these paths in static fields, so each is rebuilt under the same root
		// before every test; the avatar test later reads userHeadPath to check that the cropped
		// image was written.
		ToastUtil.sdCardPath = root;
		ToastUtil.userHeadPath = root + "/" + ToastUtil.userHeadDirName + "/userhead.jpg";
		ToastUtil.cameraPhotoPath = root + "/photo.jpg";
		ToastUtil.iconDirPath = root + "/icon/";
		// Creates the app directory first, so that files the fragment writes under the root have a
		// parent to go in.
		new File(root + "/" + ToastUtil.appDirName).mkdirs();
		controller = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class)).setup();
		frame = controller.get();
		frame.tabs.check(R.id.rb_mine);
		// Checking the radio button only posts the fragment transaction; idling the main looper
		// runs it, so findFragmentById finds the new fragment.
		shadowOf(frame.getMainLooper()).idle();
		mine = (UserCenterFragment) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// The score arrives from the server asynchronously, so waitFor polls until the seeded
		// value of 300 shows before any test acts.
		TestServer.waitFor(() -> "300".equals(mine.scoreView.getText().toString()));
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void signsInOncePerDayAndInvitesWithTheCode() throws Exception {
		assertEquals("张三", mine.nameView.getText().toString());
		assertEquals("签到", mine.signTextView.getText().toString());
		// A sign-in adds 2 points: the label changes to the signed state and the score goes from
		// 300 to 302.
		mine.signLayout.performClick();
		TestServer.waitFor(() -> "已签到".equals(mine.signTextView.getText().toString()));
		assertEquals("302", mine.scoreView.getText().toString());
		// Leaving and coming back makes a new lookup load again; the signed flag and the 302 score
		// must come back from the server, which shows the sign-in was stored there.
		frame.backHomePage();
		frame.tabs.check(R.id.rb_mine);
		shadowOf(frame.getMainLooper()).idle();
		UserCenterFragment again = (UserCenterFragment) frame.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		TestServer.waitFor(() -> "302".equals(again.scoreView.getText().toString()));
		assertTrue(again.signedToday);
		assertEquals("已签到", again.signTextView.getText().toString());
		// The share sheet is opened asynchronously, so the test waits until OnekeyShare records a
		// share whose title contains the invitation code YQ1001.
		again.rightButton.performClick();
		TestServer.waitFor(() -> OnekeyShare.lastShown != null && OnekeyShare.lastShown.params.get("title").contains("YQ1001"));
		assertEquals(ToastUtil.shareUrl, OnekeyShare.lastShown.params.get("url"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		mine.userHeadView.performClick();
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the source dialog is the gallery, which starts an ACTION_PICK activity for a
		// result.
		shadowOf(source).clickOnItem(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(frame).getNextStartedActivityForResult().intent.getAction());
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		// Request code 3 is handed straight to the fragment as a crop result, with the bitmap in
		// the "data" extra; this starts the upload.
		mine.onActivityResult(3, Activity.RESULT_OK, crop);
		TestServer.waitFor(() -> UserSession.getAvatar(app).startsWith("http://img.tvnews.example/files/avatar_1001_"));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		// Besides the upload, the cropped image must be saved to userHeadPath as a non-empty file.
		assertTrue(new File(ToastUtil.userHeadPath).length() > 0);
	}

	@Test
	public void profileRenameShowsAndLogoutReturnsHome() throws Exception {
		mine.myFileLayout.performClick();
		assertEquals(EditMyDataActivity.class.getName(), shadowOf(frame).getNextStartedActivityForResult().intent.getComponent().getClassName());
		UserSession.setNickname(app, "小张");
		// Request code 4 is the profile edit returning; null data is accepted, and the new
		// nickname is read back from UserSession.
		mine.onActivityResult(4, Activity.RESULT_OK, null);
		assertEquals("小张", mine.nameView.getText().toString());
		mine.logoutButton.performClick();
		// Logout posts the switch to the home tab, so the looper is idled before checking that the
		// uid is cleared to -1 and that HomePageFragment fills fl_content.
		shadowOf(frame.getMainLooper()).idle();
		assertEquals(-1, UserSession.getUid(app));
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomePageFragment);
	}
}
