/*
 * Drives the report screen under Robolectric against the test server, with a content provider
 * registered under the MediaStore authority that serves three JPEGs written to the cache
 * directory: two in a "camera" bucket and one in a "download" bucket. setUp builds and resumes the
 * screen, and tearDown destroys it. Each test walks through the child screens by taking the intent
 * the current screen started from its shadow and building the next activity from it. Results go
 * back to the report screen either by pause/resume or by receiveResult. What the server received
 * is read through reflection on the static data field of the ApiServer class.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.belvenix.TestServer;
import com.belvenix.app.MyApplication;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UGCActivity_V1Test {
	Context context = RuntimeEnvironment.getApplication();
	ActivityController<UGCActivity_V1> controller;
	UGCActivity_V1 activity;
	/**
	 * Static because Robolectric constructs the provider itself, so the provider can only reach
	 * the paths through a static field. setUp overwrites all three entries before every test.
	 */
	static String[] photos = new String[3];

	/** The phone's photos: two in the camera album, one elsewhere. */
	public static class Photos extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The columns follow the caller's projection. RowBuilder.add(name, value) skips any
			// name that is not in that projection, so one row-building call serves every query
			// shape.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < photos.length; i++) {
				// Indices 0 and 1 land in "camera" and index 2 in "download". An unfiltered query
				// therefore yields two distinct buckets.
				String bucket = i < 2 ? "camera" : "download";
				// The first selection argument is matched against the bucket whatever the
				// selection text says. For example, ["camera"] returns rows 1 and 2, and a null
				// argument array returns all three rows.
				if (selectionArgs != null && !selectionArgs[0].equals(bucket)) {
					continue;
				}
				MatrixCursor.RowBuilder row = cursor.newRow();
				// _ID is 1-based (i + 1), and DATA carries the real file path so that the screens
				// can decode the photo.
				row.add(MediaStore.Images.Media._ID, String.valueOf(i + 1)).add(MediaStore.Images.Media.DATA, photos[i])
						.add(MediaStore.Images.Media.BUCKET_ID, bucket).add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded successfully.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The cflag value and the ToastUtil root directory are set before the activity is built,
		// so the activity sees them from its first lifecycle call.
		UserSession.setCflag(context, "zhhz");
		ToastUtil.rootDir = android.os.Environment.getExternalStorageDirectory().getPath() + "/shakeshakehz";
		for (int i = 0; i < photos.length; i++) {
			photos[i] = new File(context.getCacheDir(), "p" + i + ".jpg").getPath();
			FileOutputStream out = new FileOutputStream(photos[i]);
			// Each file is a real 320x240 JPEG at quality 90, so image decoding in the screens
			// succeeds.
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// Registered before buildActivity, so any MediaStore image query made by the screen
		// resolves to Photos.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(UGCActivity_V1.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void importsSeveralPhotosPickedInTheGridAndSendsThem() throws Exception {
		assertEquals("我的报料", activity.rightButton.getText().toString());
		activity.addPicButton.performClick();
		// Item 1 of the add-picture dialog starts the album list. The next started activity is
		// taken as the GalleryActivity intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent albums = shadowOf(activity).getNextStartedActivity();
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, albums).setup();
		// Two rows, one for each bucket in Photos.
		assertEquals(2, gallery.get().listView.getAdapter().getCount());
		gallery.get().listView.performItemClick(null, 0, 0);
		Intent album = shadowOf(gallery.get()).getNextStartedActivity();
		ActivityController<ImageGridActivity> grid = Robolectric.buildActivity(ImageGridActivity.class, album).setup();
		ImageGridActivity picker = grid.get();
		// Album 0 holds two photos, which matches the "camera" bucket.
		assertEquals(2, picker.gridAdapter.getCount());
		// Clicks the second photo and then the first, so the selection is built in reverse order.
		// The done button then reads a count of 2.
		for (int i = 1; i >= 0; i--) {
			picker.gridAdapter.getView(i, null, picker.gridView).findViewById(com.belvenix.shakeshakehz.R.id.imageViewPic).performClick();
		}
		assertEquals("完成(2)", picker.doneButton.getText().toString());
		picker.doneButton.performClick();
		assertTrue(picker.isFinishing());
		grid.destroy();
		// Pausing and resuming the album list after the grid finishes is what makes it finish too,
		// as the next assertion expects.
		gallery.pause().resume();
		assertTrue(gallery.get().isFinishing());
		gallery.destroy();

		// Resuming the report screen makes it take in the picked photos. The wait expects three
		// children in picContainer after two photos were picked.
		controller.pause().resume();
		TestServer.waitFor(() -> activity.picContainer.getChildCount() == 3);
		assertEquals(View.VISIBLE, activity.picScroll.getVisibility());
		// The application-wide imageItems list is emptied once the report screen has imported the
		// photos.
		assertEquals(0, ((MyApplication) activity.getApplication()).imageItems.size());
		assertEquals(4, new File(activity.draftDir).listFiles().length);

		// The first send has no phone number and must stop at the entertakemobile toast. The
		// second send, with a number, finishes the screen.
		activity.sendButton.performClick();
		assertEquals(context.getString(com.belvenix.shakeshakehz.R.string.entertakemobile), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		activity.phoneEdit.setText("13800000008");
		activity.sendButton.performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		// The class is loaded through the system class loader, outside Robolectric's sandbox
		// loader, so the field read belongs to the copy the running server uses.
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		// Index 1 is the newly sent report. The server data already holds one report, as the
		// cancelled-upload test shows by counting exactly one.
		org.json.JSONObject report = new org.json.JSONObject(field.get(null).toString()).getJSONObject("ugc").getJSONArray("reports").getJSONObject(1);
		assertEquals("13800000008", report.getString("tel"));
		assertEquals(2, report.getJSONArray("pics").length());
	}

	@Test
	public void aRemovedClipLeavesTheDraft() throws Exception {
		activity.addRecordButton.performClick();
		// The record button starts RecordActivity for a result. The request intent is kept so that
		// receiveResult can pair the answer with it.
		Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<RecordActivity> recorder = Robolectric.buildActivity(RecordActivity.class, record).setup();
		// The first click starts recording and the second stops it. Stopping sets the result
		// intent whose "audioname" extra names the clip file.
		recorder.get().recordButton.performClick();
		recorder.get().recordButton.performClick();
		Intent result = shadowOf(recorder.get()).getResultIntent();
		recorder.destroy();
		File clip = new File(result.getStringExtra("audioname"));
		new FileOutputStream(clip).close(); // stands for what the microphone wrote
		// Hands RESULT_OK to the report screen, which adds one row to recordContainer for the
		// clip.
		shadowOf(activity).receiveResult(record, android.app.Activity.RESULT_OK, result);
		// The delete button must both remove the row and delete the file from disk.
		activity.recordContainer.getChildAt(0).findViewById(com.belvenix.shakeshakehz.R.id.buttonDel).performClick();
		assertEquals(0, activity.recordContainer.getChildCount());
		assertFalse(clip.exists());
	}

	@Test
	public void anUnreadableVideoIsToldOfAndACancelledUploadSendsNothing() throws Exception {
		activity.addVideoButton.performClick();
		// The negative button of the first video dialog leads to a second, list dialog. Idling the
		// main looper lets that dialog appear before it is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// a video app whose address the phone cannot turn into a file
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.videos/video/1")));
		// Unresolvable content URI: the screen shows this toast and adds no video.
		assertEquals("视频文件不存在！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		File video = new File(context.getCacheDir(), "v.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// 20000 zero bytes are enough for a file URI the screen accepts. videoContainer then
		// counts two children.
		out.write(new byte[20000]);
		out.close();
		activity.addVideoButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals(2, activity.videoContainer.getChildCount());
		activity.phoneEdit.setText("13800000008");
		// the uploads wait in a queue, so the cancel button is pressed while the video is on its way
		java.util.List<Runnable> tasks = new java.util.ArrayList<>();
		// Captures each AsyncTask runnable instead of running it, so the test decides when every
		// upload step executes.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		activity.sendButton.performClick();
		// Confirms the send dialog, which queues the upload tasks into the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Runs the tasks one at a time and idles the main looper after each, so that post-execute
		// work, and any task it queues, is processed before the next one runs.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Restores the default AsyncTask executor so later tests are not left with the capturing
		// one.
		org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		assertFalse(activity.isFinishing());
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		// The report count stays at the one report already present, so nothing was sent.
		assertEquals(1, new org.json.JSONObject(field.get(null).toString()).getJSONObject("ugc").getJSONArray("reports").length());
	}
}
