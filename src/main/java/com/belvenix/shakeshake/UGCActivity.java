/*
 * A composer screen for a user's report, made of text, an optional phone number, audio recordings,
 * pictures and one video, which it posts over multipart HTTP. Each attachment is copied or
 * recorded into a per-user draft directory and also added as a child view of one of three
 * containers. The upload tasks later read file paths back from the tags on those views. Typed text
 * is saved to UserSession on every pause until a submit succeeds, and the first resume offers to
 * rebuild the screen from the draft. Sending uploads any video first, and only a video response
 * with status "ok" starts the report post, which carries the returned video address; success
 * deletes the draft and closes the screen.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.response.CommentVideoResponse;
import com.belvenix.response.UploadUGCResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ProgressEntity;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UGCActivity extends SwipeBackActivity implements View.OnClickListener {

	Button leftButton;
	Button rightButton;
	TextView titleView;
	RelativeLayout phoneLayout;
	EditText phoneInput;
	EditText contentInput;
	ImageView recordIcon;
	ImageView addPicIcon;
	ImageView addVideoIcon;
	Button addPicButton;
	Button addVideoButton;
	Button addRecordButton;
	Button sendButton;
	LinearLayout pictureContainer;
	LinearLayout recordContainer;
	LinearLayout videoContainer;
	/**
	 * Cached field text, overwritten by hasDraft, initDraft, saveDraft, the send check and
	 * postReport, so it only holds whichever of these ran last.
	 */
	String phoneText = null;
	String contentText = null;
	/**
	 * Labels for the picture-source list; UGCPicSourceChoiceListener receives the index of the
	 * chosen row, so the order of these items matters to it.
	 */
	CharSequence[] pictureSourceItems = { "手机拍照", "手机相册", "取消" };
	LayoutInflater inflater;
	HorizontalScrollView pictureScroll;
	HorizontalScrollView videoScroll;
	LinearLayout recordScroll;
	/**
	 * Makes the draft prompt appear only on the first onResume, not when the screen returns from
	 * the camera, gallery or recorder.
	 */
	boolean firstResume = true;
	/**
	 * Set only after a successful report, so the onPause that follows finish() does not write the
	 * text back into a draft that delDraft just cleared.
	 */
	boolean submitted = false;
	String outputPath = null;
	String tempPath = null;
	Dialog draftDialog = null;
	/**
	 * Recreated in each task's onPreExecute, so a status left over from an earlier attempt is
	 * never read again.
	 */
	UploadUGCResponse uploadResponse;
	CommentVideoResponse videoUploadResponse;
	String userKey = null;
	CharSequence[] videoSourceItems = { "手机拍摄", "手机视频", "取消" };
	/**
	 * An empty string makes the video-capture result query the returned content URI for the file
	 * path; any other value is used as the path itself. initView resets it to null.
	 */
	String pendingVideoPath;
	/**
	 * Request codes for video capture and video pick; camera photo, gallery and recorder use the
	 * literal codes 1, 2 and 3 in onActivityResult and onClick.
	 */
	int videoCaptureCode = 4;
	int videoPickCode = 5;
	/**
	 * Ends with "/" (built in onCreate), so file names are appended directly; every Add* method,
	 * initDraft and both upload tasks depend on that.
	 */
	String draftDir;

	/**
	 * Each listener holds the activity; the views they are attached to carry the tags set by the
	 * Add* methods (a file path on thumbnails, the item's FrameLayout on delete buttons).
	 */
	View.OnClickListener recordClickListener = new UGCRecordPlayClickListener(
			this);
	View.OnClickListener recordDeleteListener = new UGCRemoveRecordClickListener(
			this);
	View.OnClickListener picDeleteListener = new UGCRemoveImageClickListener(
			this);
	View.OnClickListener picClickListener = new UGCPicPreviewClickListener(this);
	View.OnClickListener videoDeleteListener = new UGCRemoveVideoClickListener(
			this);
	View.OnClickListener videoClickListener = new UGCVideoPlayClickListener(
			this);

	/**
	 * Free space in MiB as available blocks times block size. For example, 1000 blocks of 4096
	 * bytes give 1000 × 0.00390625 = 3.90625. A null stat from a failed createStatFs counts as 0,
	 * so setOutPutPath skips that volume.
	 */
	private float availableMegabytes(StatFs stat) {
		if (stat != null) {
			long blocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			float bsize = blockSize / (1024.0f * 1024.0f);
			return blocks * bsize;
		} else {
			return 0;
		}
	}

	/**
	 * Returns null instead of throwing when the path cannot be queried; callers must accept a
	 * null.
	 */
	private StatFs createStatFs(String path) {
		StatFs sf = null;
		try {
			sf = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sf;
	}

	/**
	 * Copies a picture into the draft directory as <stamp>.jpg, decoded with the factor be, plus a
	 * 100×75 thumbnail s_<stamp>.jpg, and shows the thumbnail. be is fileSize / 512000 − 1 in
	 * integer math: a 1,600,000-byte file gives 3 − 1 = 2, while anything under 1,024,000 bytes
	 * gives 0 or −1. Missing or empty paths add nothing.
	 */
	private void addPictureFromPath(String picpath) {
		if (picpath != null && !"".equals(picpath)) {
			File file = new File(picpath);
			if (file.exists()) {
				String stamp = System.currentTimeMillis() + "";
				String name = draftDir + stamp + ".jpg";
				long fileSize = file.length();
				int be = (int) ((fileSize / (500L * 1024)) - 1);
				Log.e("UGCActivity", "savePic----fileSize=" + fileSize + "--be="
						+ be);
				Bitmap bitmap = ToastUtil.loadScaledBitmap(picpath, be);
				ToastUtil.saveBitmap(bitmap, draftDir, stamp + ".jpg");
				// Only the thumbnail stays on screen, so the full-size pixels are released as soon
				// as the copy is written.
				bitmap.recycle();
				Bitmap thumb = ToastUtil.scaleBitmap(picpath, 100, 75, true);
				ToastUtil.saveBitmap(thumb, draftDir, "s_" + stamp + ".jpg");
				// insert before the container's last, fixed child
				int index = pictureContainer.getChildCount() - 1;
				FrameLayout item = (FrameLayout) inflater.inflate(
						R.layout.ugc_roundpic, null);
				// The stamp tag lets postReport rebuild the path draftDir + stamp + ".jpg".
				item.setTag(stamp);
				ImageView picView = (ImageView) item
						.findViewById(R.id.imageViewPic);
				picView.setImageBitmap(thumb);
				// Previews use the draft copy if it was written; otherwise they fall back to the
				// source file, and postReport applies the same fallback when uploading.
				if (new File(name).exists()) {
					picView.setTag(name);
				} else {
					picView.setTag(picpath);
				}
				picView.setOnClickListener(picClickListener);
				Button deleteButton = (Button) item.findViewById(R.id.buttonDel);
				deleteButton.setTag(item);
				deleteButton.setOnClickListener(picDeleteListener);
				pictureContainer.addView(item, index);
				// The fixed last child is excluded, so the strip is visible only while at least
				// one picture exists.
				int count = pictureContainer.getChildCount() - 1;
				if (count > 0) {
					pictureScroll.setVisibility(View.VISIBLE);
				} else {
					pictureScroll.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rejects missing files and files over 200 × 1024 × 1024 = 209,715,200 bytes, showing a toast
	 * in both cases. A file of exactly that size still passes because the comparison is strict.
	 */
	private boolean checkVideoFile(String videoFile) {
		File file = new File(videoFile);
		if (file.exists()) {
			long maxLimit = 200 * 1024 * 1024;
			long fileLength = file.length();
			Log.i("UGCActivity", "视频文件大小 = " + fileLength);
			if (fileLength > maxLimit) {
				ToastUtil.showToast(UGCActivity.this, "视频文件大小不能超过200M！");
			} else {
				return true;
			}
		} else {
			ToastUtil.showToast(UGCActivity.this, "视频文件不存在！");
		}
		return false;
	}

	/**
	 * Rebuilds a picture item from a draft. path is the saved s_ thumbnail, while the preview tag
	 * points to the full-size draft copy for the same stamp.
	 */
	public void AddPic(String path, String filestamp) {
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		int index = pictureContainer.getChildCount() - 1;
		FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.ugc_roundpic,
				null);
		fl.setTag(filestamp);
		ImageView iv = (ImageView) fl.findViewById(R.id.imageViewPic);
		iv.setImageBitmap(bitmap);
		iv.setTag(draftDir + filestamp + ".jpg");
		iv.setOnClickListener(picClickListener);
		Button bt = (Button) fl.findViewById(R.id.buttonDel);
		bt.setTag(fl);
		bt.setOnClickListener(picDeleteListener);
		pictureContainer.addView(fl, index);
		int count = pictureContainer.getChildCount() - 1;
		if (count > 0) {
			pictureScroll.setVisibility(View.VISIBLE);
		} else {
			pictureScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * The record container has no fixed trailing child, so new items are appended at
	 * getChildCount() and the count is used without subtracting one. The frame is tagged with the
	 * file path, which postReport uploads.
	 */
	public void AddRecord(String recordPath) {
		if (recordPath != null && !"".equals(recordPath)) {
			File record = new File(recordPath);
			if (record.exists()) {
				int index = recordContainer.getChildCount();
				FrameLayout fl = (FrameLayout) inflater.inflate(
						R.layout.ugc_record, null);
				fl.setTag(recordPath);
				ImageView iv = (ImageView) fl.findViewById(R.id.imageViewPic);
				iv.setTag(recordPath);
				iv.setOnClickListener(recordClickListener);
				Button bt = (Button) fl.findViewById(R.id.buttonDel);
				bt.setTag(fl);
				bt.setOnClickListener(recordDeleteListener);
				recordContainer.addView(fl, index);
				int count = recordContainer.getChildCount();
				if (count > 0) {
					recordScroll.setVisibility(View.VISIBLE);
				} else {
					recordScroll.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Works in two modes. When restoring (videoPath null or empty), the path comes from
	 * <stamp>.txt and the saved thumbnail file is decoded. For a fresh pick, a MINI_KIND thumbnail
	 * is made from the video and scaled to 120×90. If no path can be found, nothing is added.
	 */
	public void AddVideo(String thumb, String filestamp, String videoPath) {
		String videoFile = videoPath;
		if (videoPath == null || "".equals(videoPath)) {
			// a draft keeps the video path in a .txt file named after the stamp
			videoFile = ToastUtil.readText(draftDir + filestamp + ".txt");
		}
		Log.i("UGCActivity", "视频 = " + videoFile);
		if (videoFile != null && !"".equals(videoFile)) {
			Bitmap bitmap = null;
			if (videoPath == null || "".equals(videoPath)) {
				bitmap = BitmapFactory.decodeFile(thumb, null);
			} else {
				bitmap = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Video.Thumbnails.MINI_KIND);
				bitmap = ToastUtil.scaleBitmap(bitmap, 120, 90);
			}
			int index = videoContainer.getChildCount() - 1;
			FrameLayout fl = (FrameLayout) inflater.inflate(
					R.layout.ugc_roundvideo, null);
			fl.setTag(filestamp);
			ImageView iv = (ImageView) fl.findViewById(R.id.imageViewPic);
			iv.setImageBitmap(bitmap);
			// UploadVideoTask reads the video file path from this tag.
			iv.setTag(videoFile);
			iv.setOnClickListener(videoClickListener);
			Button bt = (Button) fl.findViewById(R.id.buttonDel);
			bt.setTag(fl);
			bt.setOnClickListener(videoDeleteListener);
			videoContainer.addView(fl, index);
			int count = videoContainer.getChildCount() - 1;
			if (count > 0) {
				videoScroll.setVisibility(View.VISIBLE);
			} else {
				videoScroll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the saved phone and content to "" and deletes only the plain files in the draft
	 * directory, leaving the directory and any subdirectories in place.
	 */
	public void delDraft() {
		UserSession.saveDraftPhone(this, "", userKey);
		UserSession.saveDraftContent(this, "", userKey);
		File path = new File(draftDir);
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Checks in order and stops at the first hit: saved phone, then saved content, then whether
	 * the draft directory has any entry at all. As a side effect it fills phoneText, and
	 * contentText only when the phone is empty.
	 */
	public boolean hasDraft() {
		boolean result = true;
		phoneText = UserSession.loadDraftPhone(this, userKey);
		if (phoneText != null && !"".equals(phoneText)) {
			result = true;
		} else {
			contentText = UserSession.loadDraftContent(this, userKey);
			if (contentText != null && !"".equals(contentText)) {
				result = true;
			} else {
				File path = new File(draftDir);
				if (!path.exists()) {
					result = false;
				} else {
					File[] files = path.listFiles();
					if (files.length > 0) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Restores both text fields, then rebuilds attachments from file names. .amr files become
	 * records, s_<stamp>.jpg becomes a picture and v_<stamp>.jpg becomes a video. Plain
	 * <stamp>.jpg and <stamp>.txt files are skipped here because they are reached through their
	 * stamp. Items appear in listFiles order.
	 */
	public void initDraft() {
		phoneText = UserSession.loadDraftPhone(this, userKey);
		phoneInput.setText(phoneText);
		contentText = UserSession.loadDraftContent(this, userKey);
		contentInput.setText(contentText);
		File path = new File(draftDir);
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String name = files[i].getName();
					// Splitting on every dot takes the second segment as the suffix. For example,
					// "s_12345.jpg" gives ["s_12345", "jpg"], then stamp "12345" and
					// AddPic(draftDir + "s_12345.jpg", "12345").
					String[] nameParts = name.split("\\.");
					String suffix = nameParts[1];
					String filestamp = nameParts[0];
					if ("amr".equals(suffix)) {
						AddRecord(draftDir + name);
					} else if ("jpg".equals(suffix)) {
						if (nameParts[0].indexOf("s_") == 0) {
							filestamp = filestamp.substring(2,
									filestamp.length());
							AddPic(draftDir + name, filestamp);
						} else if (nameParts[0].indexOf("v_") == 0) {
							filestamp = filestamp.substring(2,
									filestamp.length());
							AddVideo(draftDir + name, filestamp, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Must run before initDraft or any Add* method, because those use inflater and the containers
	 * found here.
	 */
	public void initView() {
		pendingVideoPath = null;
		inflater = LayoutInflater.from(this);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setText(R.string.title_activity_myugc);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_ugc);
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		phoneInput = (EditText) findViewById(R.id.editTextPhone);
		// A uid of 0 or more counts as logged in: the phone field is hidden and the button to the
		// user's own report list is shown instead.
		if (UserSession.getUid(this) >= 0) {
			phoneLayout.setVisibility(View.GONE);
			phoneInput.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneInput.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}
		contentInput = (EditText) findViewById(R.id.editTextContent);
		recordContainer = (LinearLayout) findViewById(R.id.ll_record);
		pictureContainer = (LinearLayout) findViewById(R.id.ll_picture);
		recordIcon = (ImageView) findViewById(R.id.imageViewRecord);
		recordIcon.setOnClickListener(this);
		addPicIcon = (ImageView) findViewById(R.id.imageViewAddPic);
		addPicIcon.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);
		videoContainer = (LinearLayout) findViewById(R.id.ll_video);
		addVideoIcon = (ImageView) findViewById(R.id.imageViewAddVideo);
		addVideoIcon.setOnClickListener(this);
		addPicButton = (Button) findViewById(R.id.buttonAddPic);
		addPicButton.setOnClickListener(this);
		addVideoButton = (Button) findViewById(R.id.buttonAddVideo);
		addVideoButton.setOnClickListener(this);
		addRecordButton = (Button) findViewById(R.id.buttonAddRecord);
		addRecordButton.setOnClickListener(this);
		pictureScroll = (HorizontalScrollView) findViewById(R.id.hs_picture);
		// All three strips start hidden; the Add* methods show each one once it holds an item.
		pictureScroll.setVisibility(View.GONE);
		videoScroll = (HorizontalScrollView) findViewById(R.id.hs_video);
		videoScroll.setVisibility(View.GONE);
		recordScroll = (LinearLayout) findViewById(R.id.hs_record);
		recordScroll.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the camera's temporary photo.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				try {
					// The camera writes to the shared ToastUtil.cameraPhotoPath; after the picture
					// is copied into the draft, the temporary file is deleted.
					addPictureFromPath(ToastUtil.cameraPhotoPath);
					ToastUtil.deleteFile(ToastUtil.cameraPhotoPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (requestCode == 2) {
				String picPath = null;
				Uri originalUri = data.getData();
				// Two resolvers are tried because the first can return null for some gallery URIs.
				picPath = ToastUtil.getPathFromUri(UGCActivity.this,
						originalUri);
				if (picPath == null) {
					picPath = ToastUtil.getRealPath(UGCActivity.this,
							originalUri);
				}
				try {
					addPictureFromPath(picPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (requestCode == 3) {
				Bundle extras = data.getExtras();
				// RecordActivity returns the recorded file's path in the "audioname" extra.
				AddRecord(extras.getString("audioname"));
			}
			if (requestCode == videoCaptureCode) {
				String videoPath = null;
				if ("".equals(pendingVideoPath)) {
					Uri videoUri = data.getData();
					Cursor cursor = managedQuery(videoUri, null, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					cursor.moveToFirst();
					videoPath = cursor.getString(column_index);
				} else {
					videoPath = pendingVideoPath;
				}
				if (!checkVideoFile(videoPath)) {
					return;
				}
				// The <stamp>.txt file holding the video path and the v_<stamp>.jpg thumbnail are
				// what initDraft later uses to restore this video. The thumbnail directory is
				// passed without its trailing slash.
				String stamp = System.currentTimeMillis() + "";
				String pathName = draftDir + stamp + ".txt";
				ToastUtil.writeText(pathName, videoPath);
				String name = "v_" + stamp + ".jpg";
				ToastUtil.saveVideoThumb(videoPath,
						draftDir.substring(0, draftDir.length() - 1), name);
				AddVideo(draftDir + name, stamp, videoPath);
			}
			// Unlike the capture branch, a null intent is checked here, and the path always comes
			// from the returned URI.
			if (requestCode == videoPickCode) {
				if (data != null) {
					Uri videoUri = data.getData();
					String videoPath = ToastUtil.getPathFromUri(
							UGCActivity.this, videoUri);
					if (!checkVideoFile(videoPath)) {
						return;
					}
					String stamp = System.currentTimeMillis() + "";
					String pathName = draftDir + stamp + ".txt";
					ToastUtil.writeText(pathName, videoPath);
					String name = "v_" + stamp + ".jpg";
					ToastUtil.saveVideoThumb(videoPath,
							draftDir.substring(0, draftDir.length() - 1), name);
					AddVideo(draftDir + name, stamp, videoPath);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if (id == R.id.buttonright) {
			Intent intent = new Intent();
			intent.setClass(this, MyUGCListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else if (id == R.id.imageViewRecord || id == R.id.buttonAddRecord) {
			int count = recordContainer.getChildCount();
			// Records have no fixed child, so this allows at most six recordings.
			if (count >= 6) {
				ToastUtil.showToast(UGCActivity.this, "报料语音最多上传6段！");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, RecordActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		} else if (id == R.id.imageViewAddPic || id == R.id.buttonAddPic) {
			// The count includes the fixed child, so adding is blocked once 9 pictures are present
			// (count 10).
			int count = pictureContainer.getChildCount();
			if (count > 9) {
				ToastUtil.showToast(UGCActivity.this, "报料图片最多上传9张！");
			} else {
				new AlertDialog.Builder(this).setTitle("图片来源")
						.setItems(pictureSourceItems, new UGCPicSourceChoiceListener(UGCActivity.this)).show();
			}
		} else if (id == R.id.imageViewAddVideo || id == R.id.buttonAddVideo) {
			int count = videoContainer.getChildCount();
			// Again the fixed child is counted, so a single video already blocks further adds.
			if (count > 1) {
				ToastUtil.showToast(UGCActivity.this, "报料视频最多上传1段！");
			} else {
				String videoTipShown = UserSession.getVideoTipShown(this);
				// On the first use, the data-usage warning is shown and its button listener takes
				// over. The flag is set to "show" either way, so the warning appears only once.
				if ("".equals(videoTipShown)) {
					new AlertDialog.Builder(this).setTitle("温馨提示")
							.setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！")
							.setNegativeButton("知道了", new UGCShowVideoDialogListener(UGCActivity.this))
							.show();
				} else {
					showVideoDialog();
				}
				UserSession.setVideoTipShown(this, "show");
			}
		} else if (id == R.id.buttonSend) {
			contentText = contentInput.getText().toString().trim();
			boolean hasvideo = false;
			int recordcount = recordContainer.getChildCount();
			// The fixed child is subtracted for pictures and videos but not for records, matching
			// how each container is filled.
			int picturecount = pictureContainer.getChildCount() - 1;
			int videocount = videoContainer.getChildCount() - 1;
			if ("".equals(contentText) || contentText == null) {
				// Sending is refused only when the text is empty and there are no records,
				// pictures or videos; any single attachment is enough.
				if (recordcount == 0 && picturecount == 0 && videocount == 0) {
					ToastUtil.showToast(UGCActivity.this,
							R.string.enterugccontent);
					Animation shakeAnim = AnimationUtils.loadAnimation(
							UGCActivity.this, R.anim.shake);
					sendButton.startAnimation(shakeAnim);
					return;
				}
			}
			if (videocount > 0) {
				hasvideo = true;
			}
			// a video is uploaded first, the report follows once it succeeds
			if (hasvideo) {
				new UploadVideoTask().execute();
			} else {
				new UploadReportTask().execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_v1);
		userKey = UserSession.getUserKey(this);
		// userKey must be loaded first, because the draft directory is per user and every draft
		// method reads draftDir.
		draftDir = ToastUtil.rootDir + "/ugc/" + userKey + "/";
		ToastUtil.createDir("/shakeshakehz/"
				+ ToastUtil.appDataDir + "/" + userKey);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.clearCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Only the text is saved here; attachment files already sit in the draft directory from
		// the moment they were added.
		if (!submitted) {
			saveDraft();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (firstResume && hasDraft()) {
			showDraftDialog();
		}
		// Cleared after the first check, so later resumes never prompt again.
		firstResume = false;
	}

	/**
	 * Posts the report as multipart form data on a background thread and reports percentages to a
	 * horizontal progress dialog. It is started directly by onClick, or by UploadVideoTask after a
	 * successful video upload.
	 */
	class UploadReportTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		long contentLength;

		private UploadReportTask() {
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(UGCActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("报料上传中...");
			// The dialog cannot be dismissed with back; only its button, via
			// UGCReportTaskDismissListener, closes it early.
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new UGCReportTaskDismissListener(this));
			progressDialog.show();
			uploadResponse = new UploadUGCResponse();
		}

		@Override
		protected String doInBackground(String... params) {
			return postReport(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		@Override
		protected void onPostExecute(String scontent) {
			onReportPosted(scontent);
		}

		protected String postReport(String... params) {
			String scontent = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams hpParams = httpClient.getParams();
			// Both the connect and the read timeout are 180000 ms, which is three minutes.
			hpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			hpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String url = "http://report.example/plugin.php?id=app_shake:api_get_baoliao_post";
			HttpPost httpPost = new HttpPost(url);
			try {
				ProgressEntity entity = new ProgressEntity(
						new UGCReportUploadProgressListener(this));
				phoneText = phoneInput.getText().toString().trim();
				contentText = contentInput.getText().toString().trim();
				int recordcount = recordContainer.getChildCount();
				int picturecount = pictureContainer.getChildCount() - 1;
				// The user key, the time, and the username (when logged in) or the typed phone
				// number are sent together as one encrypted "q" part. The content text goes as its
				// own plain UTF-8 part.
				String q = "source=yaoyiyao&cflag="
						+ UserSession.getUserKey(UGCActivity.this)
						+ "&time_str=" + Long.toString(System.currentTimeMillis());
				if (UserSession.getUid(UGCActivity.this) >= 0) {
					q += "&username=" + UserSession.getUsername(UGCActivity.this);
				} else {
					if (phoneText != null && !"".equals(phoneText)) {
						q += "&tel=" + phoneText;
					}
				}
				// The video fields are added only when a video item exists and the video response
				// carries data, which is why the video task must finish first.
				if (videoContainer.getChildCount() - 1 > 0) {
					if (videoUploadResponse != null
							&& videoUploadResponse.data != null) {
						q += "&videoaddr=" + videoUploadResponse.data.encode_file;
						q += "&videothumb=" + videoUploadResponse.data.image;
					}
				}
				Encryptor encryptor = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				q = encryptor.encrypt(q);
				entity.addPart("q", new StringBody(q, Charset.forName("UTF-8")));
				if (contentText != null && !"".equals(contentText)) {
					entity.addPart("content", new StringBody(contentText,
							Charset.forName("UTF-8")));
				}
				if (recordcount > 0) {
					// Records are sent as record0, record1, … using the file path stored in each
					// frame's tag.
					for (int i = 0; i < recordcount; i++) {
						FrameLayout child = (FrameLayout) recordContainer
								.getChildAt(i);
						String recordPath = (String) child.getTag();
						entity.addPart("record" + i, new FileBody(new File(
								recordPath)));
					}
				}
				if (picturecount > 0) {
					for (int i = 0; i < picturecount; i++) {
						FrameLayout child = (FrameLayout) pictureContainer
								.getChildAt(i);
						String picPath = (String) child.getTag();
						// For stamp "12345", this tries draftDir + "12345.jpg" and, if that copy
						// is missing, falls back to the path tagged on the thumbnail view.
						String path = draftDir + picPath + ".jpg";
						if (!new File(path).exists()) {
							ImageView iv = (ImageView) child
									.findViewById(R.id.imageViewPic);
							path = (String) iv.getTag();
						}
						entity.addPart("pic" + i, new FileBody(new File(path)));
					}
				}
				contentLength = entity.getContentLength();
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// On a non-200 status, or on an exception, the result stays null and
				// uploadResponse stays the empty object from onPreExecute, so onReportPosted takes
				// its failure branch.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					scontent = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					WapiUtil.jsonToObject(UGCActivity.this.uploadResponse, scontent);
					Log.i("UGCActivity", "postParam回复--scontent == " + scontent);
				} else {
					Log.i("UGCActivity",
							"服务器返回错误码："
									+ response.getStatusLine().getStatusCode());
					String result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Log.i("UGCActivity", "postParam回复--scontent == " + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return scontent;
		}

		/**
		 * publishProgress is protected in AsyncTask, so this wrapper lets the progress listener,
		 * built with this task, post percentages that reach onProgressUpdate on the UI thread.
		 */
		void progress(int percent) {
			publishProgress(percent);
		}

		protected void updateProgress(Integer... values) {
			// values[0] is the percentage passed through progress().
			progressDialog.setProgress(values[0]);
		}

		protected void onReportPosted(String scontent) {
			progressDialog.dismiss();
			// submitted is set before finish() so the onPause that follows does not save the draft
			// again after delDraft.
			if (uploadResponse != null && "ok".equals(uploadResponse.status)) {
				ToastUtil.showToast(UGCActivity.this,
						UGCActivity.this.uploadResponse.message);
				UGCActivity.this.submitted = true;
				delDraft();
				UGCActivity.this.finish();
			} else {
				if (uploadResponse != null) {
					ToastUtil.showToast(UGCActivity.this,
							uploadResponse.message);
				}
			}
		}
	}

	/**
	 * Uploads the single video item to a separate endpoint. Its response supplies the address and
	 * thumbnail that postReport attaches, and a status of "ok" chains into UploadReportTask.
	 */
	class UploadVideoTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		long contentLength;

		private UploadVideoTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UGCActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("视频上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new UGCVideoTaskDismissListener(this));
			progressDialog.show();
			videoUploadResponse = new CommentVideoResponse();
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadVideos(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateVideoProgress(values);
		}

		@Override
		protected void onPostExecute(String scontent) {
			onVideosUploaded(scontent);
		}

		protected String uploadVideos(String... params) {
			String scontent = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams hpParams = httpClient.getParams();
			hpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			hpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String url = "http://uploads.example:8088/video/api_video.php";
			HttpPost httpPost = new HttpPost(url);
			try {
				ProgressEntity entity = new ProgressEntity(
						new UGCVideoUploadProgressListener(this));
				int videoCount = videoContainer.getChildCount() - 1;
				// This query starts with "&" and carries the uid and username, whether or not the
				// user is logged in.
				String q = "&action=postvideo&uid="
						+ UserSession.getUid(UGCActivity.this) + "&username="
						+ UserSession.getUsername(UGCActivity.this);
				Encryptor encryptor = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				q = encryptor.encrypt(q);
				entity.addPart("q", new StringBody(q, Charset.forName("UTF-8")));
				if (videoCount > 0) {
					for (int i = 0; i < videoCount; i++) {
						FrameLayout child = (FrameLayout) videoContainer
								.getChildAt(i);
						ImageView thumbView = (ImageView) child
								.findViewById(R.id.imageViewPic);
						String videoPath = (String) thumbView.getTag();
						// Each video goes under the same part name "video"; onClick allows only
						// one.
						entity.addPart("video", new FileBody(
								new File(videoPath)));
					}
				}
				contentLength = entity.getContentLength();
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					scontent = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					WapiUtil.jsonToObject(UGCActivity.this.videoUploadResponse,
							scontent);
					Log.i("UGCActivity", "postParam回复--scontent == " + scontent);
				} else {
					Log.i("UGCActivity",
							"服务器返回错误码："
									+ response.getStatusLine().getStatusCode());
					String result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Log.i("UGCActivity", "postParam回复--scontent == " + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return scontent;
		}

		void progress(int percent) {
			publishProgress(percent);
		}

		protected void updateVideoProgress(Integer... values) {
			int progress = values[0];
			progressDialog.setProgress(progress);
			// At 100% the request body has been sent, so the message switches to say the server is
			// compressing the video while the task waits for the reply.
			if (progress == 100) {
				progressDialog.setMessage("视频压缩中...");
			}
		}

		/**
		 * Only "ok" continues to the report and only "no" shows the server's message. Any other
		 * status, including none after a failed request, just closes the dialog without a toast.
		 */
		protected void onVideosUploaded(String scontent) {
			progressDialog.dismiss();
			if (videoUploadResponse != null
					&& "ok".equals(videoUploadResponse.status)) {
				new UploadReportTask().execute();
			} else if (videoUploadResponse != null
					&& "no".equals(videoUploadResponse.status)) {
				ToastUtil.showToast(UGCActivity.this,
						videoUploadResponse.message);
			}
		}
	}

	public void saveDraft() {
		// The phone is saved only while its field is visible, which means only when the user is
		// not logged in.
		if (phoneInput.getVisibility() == View.VISIBLE) {
			phoneText = phoneInput.getText().toString().trim();
			if (phoneText != null) {
				UserSession.saveDraftPhone(this, phoneText, userKey);
			}
		}
		contentText = contentInput.getText().toString().trim();
		if (contentText != null) {
			UserSession.saveDraftContent(this, contentText, userKey);
		}
	}

	/**
	 * Returns "" when external storage is mounted. Otherwise it returns the first volume reporting
	 * more than 0 MiB free, with "/myshowtemp.3gp" appended, and "" if there is none or reflection
	 * fails.
	 */
	public String setOutPutPath() {
		String tmpPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		Log.i("UGCActivity", "sdCardExist = " + sdCardExist);
		if (sdCardExist) {
			return tmpPath;
		} else {
			// without a mounted SD card, pick the first volume with free space
			// via the hidden StorageManager.getVolumePaths()
			StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			try {
				Method getVolumePaths = StorageManager.class
						.getMethod("getVolumePaths");
				getVolumePaths.setAccessible(true);
				Object result = getVolumePaths.invoke(storageManager);
				for (int i = 0; i < ((String[]) result).length; i++) {
					StatFs stat = createStatFs(((String[]) result)[i]);
					Log.i("initPath",
							((String[]) result)[i] + " 剩余空间:"
									+ availableMegabytes(stat));
					// A volume whose StatFs could not be created counts as 0 MiB and is skipped.
					if (availableMegabytes(stat) > 0) {
						return new String(((String[]) result)[i] + "/"
								+ "myshowtemp.3gp");
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return tmpPath;
	}

	public void showDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次报料？");
		builder.setPositiveButton("是", new UGCInitDraftClickListener(this));
		builder.setNegativeButton("否", new UGCDelDraftClickListener(this));
		draftDialog = builder.create();
		draftDialog.show();
		// Made non-cancelable after showing, so the user has to pick a button: the yes listener
		// restores the draft and the no listener deletes it.
		draftDialog.setCancelable(false);
	}

	/**
	 * The chosen row index goes to UGCVideoSourceChoiceListener, so the order of videoSourceItems
	 * matters to it.
	 */
	public void showVideoDialog() {
		new AlertDialog.Builder(this).setTitle("视频来源").setItems(videoSourceItems, new UGCVideoSourceChoiceListener(this)).show();
	}
}
