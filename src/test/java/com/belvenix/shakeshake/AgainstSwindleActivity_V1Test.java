/*
 * Robolectric tests for the anti-fraud report screen, run against the local TestServer: picking a
 * photo and a video, sending, failed uploads, rejected input and restoring a draft. setUp starts
 * the server, sets the edition flag, points ToastUtil.rootPath at external storage and installs
 * the media provider. It opens no screen, so each test must call open() first, and tearDown
 * destroys whatever controller open() last built. The first test reads the stored report back
 * through AgainstSwindleActivityTest.serverData() and then follows it into the my-reports list and
 * its detail screen.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.belvenix.MediaStoreProvider;
import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import org.json.JSONObject;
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
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AgainstSwindleActivity_V1Test {
	Context context = RuntimeEnvironment.getApplication();
	ActivityController<AgainstSwindleActivity_V1> controller;
	AgainstSwindleActivity_V1 activity;
	/**
	 * Provider installed fresh for each test; add(path) gives the Uri that stands for a file, and
	 * the tests hand that Uri back as the picker's result data.
	 */
	MediaStoreProvider media;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(context, "zhhz");
		// Picked files are written under this root. The draft text files the screen keeps are read
		// back later, so the root must be set before any screen opens.
		ToastUtil.rootPath = Environment.getExternalStorageDirectory().getPath() + "/zhhz";
		media = MediaStoreProvider.install();
	}

	void open() throws Exception {
		// setup() takes the activity through create, start and resume, so its first server load
		// has already started.
		controller = Robolectric.buildActivity(AgainstSwindleActivity_V1.class).setup();
		activity = controller.get();
		// The screen's entries come from the server, and tests click child 2, so wait until all
		// three are there.
		TestServer.waitFor(() -> activity.contentContainer.getChildCount() == 3);
	}

	@After
	public void tearDown() {
		// controller is only set by open(), so a test that never calls it would fail here.
		controller.destroy();
	}

	/** Picks a file from the gallery the dialog item opens, as the gallery hands it back. */
	Intent pick(View button, int item, String path, byte[] bytes) throws Exception {
		// The dialog must be showing before clickOnItem. The started-for-result request must be
		// taken before receiveResult, which matches the result to that request.
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The folder is made even when bytes is null. In that case no file is written, so the
		// screen receives a Uri for a file that does not exist.
		new File(path).getParentFile().mkdirs();
		if (bytes != null) {
			FileOutputStream out = new FileOutputStream(path);
			out.write(bytes);
			out.close();
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(media.add(path)));
		return request;
	}

	@Test
	public void sendsAReportWithAPhotoAndAVideoAfterUploadingTheVideo() throws Exception {
		// A seeded, logged-in user, whose name is later checked as the report's username.
		TestServer.seededUser(context);
		UserSession.setUserName(context, "zhangsan");
		open();
		assertEquals("我的报料", activity.rightButton.getText().toString());
		// Child 2 opens a web page whose address is passed in the "url" extra.
		activity.contentContainer.getChildAt(2).performClick();
		assertEquals("http://img.tvnews.example/files/fraud3.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		assertEquals(View.GONE, activity.contentContainer.getChildAt(0).findViewById(R.id.imageViewDivider1).getVisibility());

		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		// A real 640x480 JPEG, so the screen can decode the picked photo.
		android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
		// In the add-picture dialog, item 1 is the gallery, opened with ACTION_PICK.
		Intent gallery = pick(activity.addPicButton, 1, ToastUtil.rootPath + "/DCIM/a.jpg", jpg.toByteArray());
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(View.VISIBLE, activity.picScroll.getVisibility());

		activity.addVideoButton.performClick();
		// The first tap on add-video shows a tip dialog. Dismissing it with the negative button
		// stores the "show" flag, and the source dialog then comes up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show", UserSession.getVideoTipFlag(context));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent videoPick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("video/*", videoPick.getType());
		new File(ToastUtil.rootPath + "/DCIM").mkdirs();
		FileOutputStream out = new FileOutputStream(ToastUtil.rootPath + "/DCIM/v.mp4");
		// 200000 zero bytes are enough to make a file the screen accepts as a video.
		out.write(new byte[200000]);
		out.close();
		shadowOf(activity).receiveResult(videoPick, Activity.RESULT_OK, new Intent().setData(media.add(ToastUtil.rootPath + "/DCIM/v.mp4")));
		assertEquals(View.VISIBLE, activity.videoScroll.getVisibility());
		// The draft keeps one text file per video, named after the video view's tag and holding
		// the video's path.
		assertEquals(ToastUtil.rootPath + "/DCIM/v.mp4", ToastUtil.readTextFile(activity.draftDir + activity.videoContainer.getChildAt(0).getTag() + ".txt"));
		activity.addVideoView.performClick();
		// Only one video is allowed, so a second add is refused with a toast.
		assertEquals("报料视频最多上传1段！", ShadowToast.getTextOfLatestToast());

		activity.sendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		assertEquals("报料成功，感谢您的参与！", ShadowToast.getTextOfLatestToast());
		JSONObject report = AgainstSwindleActivityTest.serverData().getJSONObject("anti_fraud").getJSONArray("reports").getJSONObject(0);
		assertEquals("zhangsan", report.getString("username"));
		// The video is uploaded before the report, so the report carries the server's video
		// address.
		assertTrue(report.getString("videoaddr").matches("http://img.tvnews.example/files/video_\\d+.mp4"));
		assertEquals(1, report.getJSONArray("pics").length());
		// my reports: its detail shows the video's thumbnail and takes a reply
		activity.findViewById(R.id.buttonright).performClick();
		// The right button starts the list screen, which is then built from that intent.
		ActivityController<MyUGCListActivity> list = Robolectric.buildActivity(MyUGCListActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		TestServer.waitFor(() -> list.get().listView.getCount() == 1);
		list.get().listView.performItemClick(null, 0, 0);
		MyUGCDetailActivity detail = Robolectric.buildActivity(MyUGCDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> detail.listView.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.headerView.findViewById(R.id.rl_video).getVisibility());
		detail.commentInput.setText("已转交反诈中心");
		detail.commitButton.performClick();
		TestServer.waitFor(() -> detail.comments.size() == 1);
	}

	@Test
	public void aFailedUploadOfTheReportOrItsVideoIsToldOf() throws Exception {
		// With the flag already "show" the tip dialog is skipped, so pick() reaches the source
		// dialog straight away.
		UserSession.setVideoTipFlag(context, "show");
		open();
		activity.phoneEdit.setText("13912345678");
		activity.contentEdit.setText("可疑短信");
		// With the server down the upload fails and the screen stays open.
		TestServer.stop();
		activity.sendButton.performClick();
		TestServer.waitFor(() -> "报料上传失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		// Once a video is attached, its upload runs first and fails with its own message.
		pick(activity.addVideoButton, 1, ToastUtil.rootPath + "/DCIM/v.mp4", new byte[20000]);
		activity.sendButton.performClick();
		TestServer.waitFor(() -> "视频上传失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rejectsAMissingFilmedVideoAndABadPhoneAndKeepsTheDraft() throws Exception {
		UserSession.setVideoTipFlag(context, "show");
		open();
		// Kept, so the test can prove that tapping the video slot opened a new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.addVideoView.performClick();
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 is the camera, which is started with ACTION_VIDEO_CAPTURE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// This path is never written, so the returned video is missing and is refused. The
		// container keeps its single child and gains no video.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(media.add(ToastUtil.rootPath + "/DCIM/gone.mp4")));
		assertEquals("视频文件不存在！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.videoContainer.getChildCount());

		// A four-digit phone number is refused before the empty-content check is reached.
		activity.phoneEdit.setText("1234");
		activity.contentEdit.setText("可疑短信");
		activity.sendButton.performClick();
		assertEquals(context.getString(R.string.entertakemobile), ShadowToast.getTextOfLatestToast());
		activity.phoneEdit.setText("13912345678");
		activity.contentEdit.setText("");
		activity.sendButton.performClick();
		assertEquals(context.getString(R.string.enterugccontent), ShadowToast.getTextOfLatestToast());

		activity.contentEdit.setText("可疑短信");
		// A full shutdown, so the typed fields are kept as a draft. Reopening shows a dialog whose
		// positive button brings them back.
		controller.pause().stop().destroy();
		open();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13912345678", activity.phoneEdit.getText().toString());
		assertEquals("可疑短信", activity.contentEdit.getText().toString());
	}
}
