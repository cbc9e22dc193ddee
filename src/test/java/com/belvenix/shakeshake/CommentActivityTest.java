/*
 * Robolectric tests for the screen that posts a thread with photos to a community board, served by
 * the local TestServer. setUp logs in the seeded user, sets the storage root the way the splash
 * screen does, and opens the screen for board "12" with type 0. takePhoto plays the camera's part
 * by writing a JPEG to the screen's tempPhotoPath and delivering request 1. The first test follows
 * the post into the board list and the thread detail.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.belvenix.TestServer;
import com.belvenix.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	CommentActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putString("username", "zhangsan").commit();
		// as the splash does at start
		ToastUtil.rootPath = Environment.getExternalStorageDirectory().getPath() + "/zhhz";
		Intent intent = new Intent(app, CommentActivity.class).putExtra("id", "12").putExtra("type", 0);
		activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** The camera has written its photo where the screen asked. */
	private void takePhoto() throws Exception {
		// tempPhotoPath is the file the screen asked the camera to write. Request code 1 with null
		// data is the camera's result, and the photo is read from that path.
		File photo = new File(activity.tempPhotoPath);
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		activity.onActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void postsAThreadWithAPhotoToTheBoard() throws Exception {
		takePhoto();
		// One photo view plus the add view.
		assertEquals(2, activity.picContainer.getChildCount());
		activity.picContainer.getChildAt(0).findViewById(com.belvenix.shakeshakehz.R.id.imageViewPic).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailPicActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(new File(preview.getStringExtra("pic")).exists());
		// an album whose provider has no row for the photo: it is taken from its own path
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(preview.getStringExtra("pic")))));
		assertEquals(3, activity.picContainer.getChildCount());
		// The & and + in the title must survive the upload, because the same text is read back
		// from the board.
		activity.mTitle.setText("交通路况求助：人民路&解放路+中山路");
		activity.mContent.setText("人民路堵车吗？");
		activity.mSendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		// The poster reports success to its caller with status "ok", which a calling list reloads
		// on.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("status"));

		Intent list = new Intent(app, MicroCommunityListActivity.class).putExtra("id", "12");
		MicroCommunityListActivity board = Robolectric.buildActivity(MicroCommunityListActivity.class, list).setup().get();
		// The new thread is listed first, ahead of the one already on the board.
		TestServer.waitFor(() -> board.items.size() == 2);
		assertEquals("交通路况求助：人民路&解放路+中山路", board.items.get(0).title);
		Intent thread = new Intent(app, MicroCommunityDetailActivity_V1.class).putExtra("tid", board.items.get(0).tid);
		MicroCommunityDetailActivity_V1 detail = Robolectric.buildActivity(MicroCommunityDetailActivity_V1.class, thread).setup().get();
		TestServer.waitFor(() -> detail.imageUrls != null);
		// Both photos reach the thread.
		assertEquals(2, detail.imageUrls.length);
	}

	@Test
	public void refusesAMissingOrLongTitleAMissingTextAndATenthPicture() throws Exception {
		activity.mSendButton.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// A title longer than 50 characters is refused, and the content check is only reached once
		// the title passes.
		activity.mTitle.setText("标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题多");
		activity.mSendButton.performClick();
		assertEquals("标题不能超过50个字", ShadowToast.getTextOfLatestToast());
		activity.mTitle.setText("标题");
		activity.mSendButton.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 9; i++) {
			takePhoto();
		}
		// Nine photos and the add view. The tenth add is refused.
		assertEquals(10, activity.picContainer.getChildCount());
		activity.addPicView.performClick();
		assertEquals("最多上传9张图片！", ShadowToast.getTextOfLatestToast());
	}
}
