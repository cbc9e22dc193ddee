/*
 * Tests the anti-fraud screen: opening a news item, sending a report with phone, text, photos and
 * a voice clip, a failed upload, and a draft kept between visits. The camera, gallery and recorder
 * are never run; the test writes the files they would produce and hands their results back through
 * receiveResult. serverData reads the server's stored JSON by reflection, so the report that was
 * sent can be checked field by field. Drafts are kept in activity.draftDir and in UserSession
 * under the cflag, so opening the screen again asks whether to restore one.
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
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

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
public class AgainstSwindleActivityTest {
	Context context = RuntimeEnvironment.getApplication();
	ActivityController<AgainstSwindleActivity> controller;
	AgainstSwindleActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(context, "zhhz");
		// ToastUtil's paths are static; the camera result is read from cameraPhotoPath, so its
		// directory is created before any photo is taken.
		ToastUtil.rootPath = Environment.getExternalStorageDirectory().getPath() + "/zhhz";
		ToastUtil.cameraPhotoPath = ToastUtil.rootPath + "/postphoto/takephototemp.jpg";
		ToastUtil.makeDir(ToastUtil.rootPath + "/postphoto");
		MediaStoreProvider.install();
	}

	@After
	public void tearDown() {
		// The controller is null when a test fails before open, and destroying it then would
		// throw.
		if (controller != null) {
			controller.destroy();
		}
	}

	void open() throws Exception {
		controller = Robolectric.buildActivity(AgainstSwindleActivity.class).setup();
		activity = controller.get();
		// The news list loads asynchronously; the test waits until it holds 3 children.
		TestServer.waitFor(() -> activity.contentLayout.getChildCount() == 3);
	}

	/** The server stand-in's stored data. */
	static JSONObject serverData() throws Exception {
		// Reads the static "data" field of stubserver.ApiServer through the system class loader.
		// Parsing its string form gives a new JSONObject, so the checks can never change the
		// server's state.
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		return new JSONObject(field.get(null).toString());
	}

	static void writePhoto(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// Writes a 640 by 480 JPEG at quality 90, so that the screen has a real image to decode
		// and copy.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Takes a photo through the camera app the dialog opens. */
	void takePhoto() throws Exception {
		activity.addPicButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera intent must carry EXTRA_OUTPUT, because the result comes back with null data
		// and the screen reads the photo from cameraPhotoPath instead.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePhoto(ToastUtil.cameraPhotoPath);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Records a clip on RecordActivity, started as the screen starts it; the file stands for what the microphone wrote. */
	void recordClip() throws Exception {
		activity.recordButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<RecordActivity> recorder = Robolectric.buildActivity(RecordActivity.class, intent).setup();
		// The first click starts recording and the second stops it; RecordActivity then sets an OK
		// result carrying the file path in "audioname".
		recorder.get().recordButton.performClick();
		recorder.get().recordButton.performClick();
		Intent result = shadowOf(recorder.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder.get()).getResultCode());
		recorder.destroy();
		String path = result.getStringExtra("audioname");
		assertTrue(path, path.startsWith(activity.draftDir) && path.endsWith(".amr"));
		FileOutputStream out = new FileOutputStream(path);
		// The file gets the AMR header and a few bytes, so that it exists and is not empty when
		// the screen attaches it.
		out.write("#!AMR\n0123456789".getBytes("ISO-8859-1"));
		out.close();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
	}

	@Test
	public void readsTheNewsAndOpensOne() throws Exception {
		open();
		// Child 1 is a news item; its click opens WebViewActivity with the item's url and title.
		activity.contentLayout.getChildAt(1).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://img.tvnews.example/files/fraud2.html", web.getStringExtra("url"));
		assertEquals("反诈骗信息", web.getStringExtra("title"));
		assertEquals(android.view.View.VISIBLE, activity.contentLayout.getChildAt(2).findViewById(R.id.imageViewDivider2).getVisibility());
	}

	@Test
	public void sendsAReportWithPhoneTextPhotoAndVoice() throws Exception {
		open();
		// The checks run in order: the phone number is asked for first, then the content, and both
		// are refused before any request.
		activity.sendButton.performClick();
		assertEquals(context.getString(R.string.entertakemobile), ShadowToast.getTextOfLatestToast());
		activity.phoneEdit.setText("13912345678");
		activity.sendButton.performClick();
		assertEquals(context.getString(R.string.enterugccontent), ShadowToast.getTextOfLatestToast());
		takePhoto();
		// After the first photo is taken, the temporary camera file no longer exists, because the
		// photo has moved into the draft.
		assertFalse(new File(ToastUtil.cameraPhotoPath).exists());
		takePhoto();
		recordClip();
		// The picture row holds one child with no photos, so two photos make 3; the one clip makes
		// a single record child.
		assertEquals(3, activity.pictureLayout.getChildCount());
		assertEquals(1, activity.recordLayout.getChildCount());
		FrameLayout second = (FrameLayout) activity.pictureLayout.getChildAt(1);
		second.findViewById(R.id.imageViewPic).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailPicActivity.class.getName(), preview.getComponent().getClassName());
		// The preview gets the full-size draft file, named from the row's tag plus ".jpg".
		assertEquals(activity.draftDir + second.getTag() + ".jpg", preview.getStringExtra("pic"));
		activity.recordLayout.getChildAt(0).findViewById(R.id.imageViewPic).performClick();
		assertEquals("audio/amr", shadowOf(activity).getNextStartedActivity().getType());
		second.findViewById(R.id.buttonDel).performClick();
		// Deleting the photo removes its "s_" copy from the draft directory as well.
		assertFalse(new File(activity.draftDir + "s_" + second.getTag() + ".jpg").exists());
		activity.contentEdit.setText("有人冒充客服让我转账");
		activity.sendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		assertEquals("报料成功，感谢您的参与！", ShadowToast.getTextOfLatestToast());
		// A successful send empties the draft directory; the report holds the one photo left after
		// the delete and the one clip.
		assertEquals(0, new File(activity.draftDir).listFiles().length);
		JSONObject report = serverData().getJSONObject("anti_fraud").getJSONArray("reports").getJSONObject(0);
		assertEquals("13912345678", report.getString("tel"));
		assertEquals("有人冒充客服让我转账", report.getString("content"));
		assertEquals(1, report.getJSONArray("pics").length());
		assertEquals(1, report.getJSONArray("records").length());
	}

	@Test
	public void anUnreadablePickedPhotoIsLeftOutAndAFailedUploadIsToldOf() throws Exception {
		open();
		activity.addPicButton.performClick();
		// Item 1 is the gallery; the returned content address cannot be turned into a file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// a document app whose address the phone cannot turn into a file
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.example.documents/image/1")));
		// The unreadable photo is left out, so the picture row still holds only its base child.
		assertEquals(1, activity.pictureLayout.getChildCount());
		activity.phoneEdit.setText("13912345678");
		activity.contentEdit.setText("有人冒充客服让我转账");
		// With the server stopped, the send fails: a toast reports it and the screen stays open,
		// so the report is not lost.
		TestServer.stop();
		activity.sendButton.performClick();
		TestServer.waitFor(() -> "报料上传失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void keepsADraftAndRestoresOrDiscardsIt() throws Exception {
		TestServer.seededUser(context);
		UserSession.setUserName(context, "zhangsan");
		open();
		activity.contentEdit.setText("草稿内容");
		takePhoto();
		recordClip();
		// Leaving through pause, stop and destroy saves the text, photo and clip as a draft.
		controller.pause().stop().destroy();
		open();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button restores the draft: the text, one photo (2 children) and one clip.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("草稿内容", activity.contentEdit.getText().toString());
		assertEquals(2, activity.pictureLayout.getChildCount());
		assertEquals(1, activity.recordLayout.getChildCount());
		activity.sendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		// The report carries the session's user name, set in this test before the screen opened.
		assertEquals("zhangsan", serverData().getJSONObject("anti_fraud").getJSONArray("reports").getJSONObject(0).getString("username"));
		assertEquals("我的报料", activity.rightButton.getText().toString());
		activity.rightButton.performClick();
		Intent mine = shadowOf(activity).getNextStartedActivity();
		// Type 1 opens the list of the user's own reports, which then holds just the report sent
		// above.
		assertEquals(1, mine.getIntExtra("type", 0));
		ActivityController<MyUGCListActivity> list = Robolectric.buildActivity(MyUGCListActivity.class, mine).setup();
		TestServer.waitFor(() -> list.get().listView.getCount() == 1);
		assertEquals("草稿内容", list.get().response.data[0].content);
		list.get().listView.performItemClick(null, 0, 0);
		ActivityController<MyUGCDetailActivity> detail = Robolectric.buildActivity(MyUGCDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		TestServer.waitFor(() -> detail.get().listView.getVisibility() == android.view.View.VISIBLE);
		assertEquals("草稿内容", ((android.widget.TextView) detail.get().headerView.findViewById(R.id.textViewTitle)).getText().toString());
		detail.destroy();
		list.destroy();
		controller.destroy();
		// A sent report leaves no draft, so reopening shows no new dialog and the latest dialog
		// stays the same object.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		open();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		activity.contentEdit.setText("不要了");
		controller.pause().stop().destroy();
		open();
		// The negative button discards the draft, leaving empty draft content stored under cflag
		// "zhhz".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", UserSession.getDraftContent(context, "zhhz"));
	}
}
