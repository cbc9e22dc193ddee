/*
 * Exercises UGCActivity, the form for sending a tip with text, photos, audio clips and a video. It
 * runs against the TestServer and a MediaStoreProvider installed in setUp. Helpers produce media
 * the way the screen receives it: pickPhoto goes through the gallery choice, recordClip runs
 * RecordActivity and fills the file it names, and writeFile creates files in the cache dir. Tests
 * check the report stored in the server data via reports(), the draft kept between openings, and
 * how attachments are shown, played and removed.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.belvenix.MediaStoreProvider;
import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import org.json.JSONArray;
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
public class UGCActivityTest {
	Context context = RuntimeEnvironment.getApplication();
	MediaStoreProvider media;
	ActivityController<UGCActivity> controller;
	UGCActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(context, "zhhz");
		// The root directory is set before each screen opens, so the files the screen keeps live
		// under external storage.
		ToastUtil.rootDir = android.os.Environment.getExternalStorageDirectory().getPath() + "/shakeshakehz";
		// The installed provider turns a file path into a content URI through media.add.
		media = MediaStoreProvider.install();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	void open() {
		// HomePageFragment's "新闻报料" starts the screen with no extras
		controller = Robolectric.buildActivity(UGCActivity.class, new Intent(context, UGCActivity.class)).setup();
		activity = controller.get();
	}

	/**
	 * Parses a snapshot of the server's ugc reports. The report a test sends is read at index 1,
	 * after the one the data already holds.
	 */
	static JSONArray reports() throws Exception {
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		return new JSONObject(field.get(null).toString()).getJSONObject("ugc").getJSONArray("reports");
	}

	/**
	 * A photo is a 640×480 JPEG; otherwise the file holds a few bytes starting with an AMR header
	 * line, which is used for clips and videos alike.
	 */
	static String writeFile(String name, boolean photo) throws Exception {
		File file = new File(context().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		if (photo) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} else {
			out.write("#!AMR\n0123456789".getBytes("ISO-8859-1"));
		}
		out.close();
		return file.getPath();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Picks a photo in the gallery the dialog opens; the gallery hands back a content URI. */
	void pickPhoto() throws Exception {
		activity.addPicButton.performClick();
		// Item 1 of the chooser is the gallery, which answers ACTION_PICK; item 0 is the camera,
		// as a later test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(writeFile("photo.jpg", true))));
	}

	void recordClip() throws Exception {
		activity.addRecordButton.performClick();
		Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
		// Two clicks start and stop recording. The result intent names the audio file under
		// "audioname".
		ActivityController<RecordActivity> recorder = Robolectric.buildActivity(RecordActivity.class, record).setup();
		recorder.get().recordButton.performClick();
		recorder.get().recordButton.performClick();
		Intent result = shadowOf(recorder.get()).getResultIntent();
		recorder.destroy();
		// the file stands for what the microphone wrote
		FileOutputStream out = new FileOutputStream(result.getStringExtra("audioname"));
		out.write("#!AMR\n0123456789".getBytes("ISO-8859-1"));
		out.close();
		shadowOf(activity).receiveResult(record, Activity.RESULT_OK, result);
	}

	@Test
	public void sendsATipWithTextPhotoAndClip() throws Exception {
		TestServer.seededUser(context);
		UserSession.setUserName(context, "zhangsan");
		open();
		// With a seeded user the phone row is hidden and the "my reports" button is shown.
		assertEquals(View.GONE, activity.phoneLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.rightButton.getVisibility());
		assertEquals("我的报料", activity.rightButton.getText().toString());
		// An empty form gets the toast at once and sends nothing.
		activity.sendButton.performClick();
		assertEquals(context.getString(R.string.enterugccontent), ShadowToast.getTextOfLatestToast());
		pickPhoto();
		recordClip();
		assertEquals(2, activity.pictureContainer.getChildCount());
		assertEquals(View.VISIBLE, activity.pictureScroll.getVisibility());
		assertEquals(1, activity.recordContainer.getChildCount());
		activity.contentInput.setText("文三路有一棵树倒了");
		activity.sendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		// The progress dialog reaches 100 before the screen finishes. Afterwards the draft
		// directory is emptied, as checked below.
		assertEquals(100, ((android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getProgress());
		assertEquals("报料成功，感谢您的参与！", ShadowToast.getTextOfLatestToast());
		JSONObject report = reports().getJSONObject(1);
		assertEquals("zhangsan", report.getString("username"));
		assertEquals("文三路有一棵树倒了", report.getString("content"));
		assertEquals(1, report.getJSONArray("pics").length());
		assertEquals(1, report.getJSONArray("records").length());
		assertEquals(0, new File(activity.draftDir).listFiles().length);
	}

	@Test
	public void anonymousTipNeedsAPhoneAndUploadsTheVideoFirst() throws Exception {
		// Without a session the phone row is shown, and sending with no valid number is refused
		// while the screen stays open.
		open();
		assertEquals(View.VISIBLE, activity.phoneLayout.getVisibility());
		activity.contentInput.setText("地铁站漏水");
		activity.sendButton.performClick();
		TestServer.waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		// The first video click shows a tip dialog. Its negative button dismisses it, and idling
		// lets the source chooser appear, where item 1 picks from the video collection.
		activity.addVideoButton.performClick();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(writeFile("clip.mp4", false))));
		assertEquals(2, activity.videoContainer.getChildCount());
		activity.phoneInput.setText("13800000009");
		activity.sendButton.performClick();
		// With a valid phone the video is uploaded first under a progress dialog. Its positive
		// button closes the dialog while the send continues to the end.
		android.app.ProgressDialog upload = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(upload.isShowing());
		TestServer.waitFor(() -> activity.isFinishing());
		JSONObject report = reports().getJSONObject(1);
		assertEquals("13800000009", report.getString("tel"));
		// The report stores the tel entered and the address the server gave the uploaded video.
		assertTrue(report.getString("videoaddr").startsWith("http://img.tvnews.example/files/video_"));
	}

	@Test
	public void keepsTheDraftAndRestoresOrDropsIt() throws Exception {
		// Text, a photo and a clip are entered, then the screen is destroyed, which leaves them as
		// a draft.
		open();
		activity.contentInput.setText("草稿内容");
		pickPhoto();
		recordClip();
		controller.pause().stop().destroy();

		open();
		// The positive button of the restore dialog brings back the text, the photo and the clip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("草稿内容", activity.contentInput.getText().toString());
		assertEquals(2, activity.pictureContainer.getChildCount());
		assertEquals(1, activity.recordContainer.getChildCount());
		controller.pause().stop().destroy();

		open();
		// The negative button clears both the draft files and the stored draft text for
		// activity.userKey.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, new File(activity.draftDir).listFiles().length);
		assertEquals("", UserSession.loadDraftContent(context, activity.userKey));
	}

	@Test
	public void photosClipsAndVideoAreShownPlayedAndRemoved() throws Exception {
		open();
		// The camera result carries no data, so the screen reads the photo from cameraPhotoPath.
		// The file is gone from there afterwards, and the preview points at draftDir plus the
		// picture's tag plus ".jpg".
		ToastUtil.cameraPhotoPath = writeFile("camera.jpg", true);
		activity.addPicIcon.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertFalse(new File(ToastUtil.cameraPhotoPath).exists());
		View pic = activity.pictureContainer.getChildAt(0);
		pic.findViewById(R.id.imageViewPic).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailPicActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(activity.draftDir + pic.getTag() + ".jpg", preview.getStringExtra("pic"));

		recordClip();
		activity.recordContainer.getChildAt(0).findViewById(R.id.imageViewPic).performClick();
		// Tapping a clip starts a viewer typed audio/amr.
		assertEquals("audio/amr", shadowOf(activity).getNextStartedActivity().getType());

		// Marking the video tip as shown skips the tip dialog, so the chooser is the latest
		// dialog.
		UserSession.setVideoTipShown(context, "show");
		activity.addVideoIcon.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		String video = writeFile("filmed.mp4", false);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(media.add(video)));
		activity.videoContainer.getChildAt(0).findViewById(R.id.imageViewPic).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video, player.getStringExtra("url"));
		activity.addVideoButton.performClick();
		// With one video attached, a second add is refused.
		assertEquals("报料视频最多上传1段！", ShadowToast.getTextOfLatestToast());

		// A clip's tag is its file path. Deleting each attachment removes its file and hides its
		// empty row, leaving draftDir empty.
		String clip = (String) activity.recordContainer.getChildAt(0).getTag();
		activity.recordContainer.getChildAt(0).findViewById(R.id.buttonDel).performClick();
		activity.pictureContainer.getChildAt(0).findViewById(R.id.buttonDel).performClick();
		activity.videoContainer.getChildAt(0).findViewById(R.id.buttonDel).performClick();
		assertFalse(new File(clip).exists());
		assertEquals(View.GONE, activity.recordScroll.getVisibility());
		assertEquals(View.GONE, activity.pictureScroll.getVisibility());
		assertEquals(View.GONE, activity.videoScroll.getVisibility());
		assertEquals(0, new File(activity.draftDir).listFiles().length);
	}
}
