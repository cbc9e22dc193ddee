/*
 * Lets a user compose a news tip from text, an optional phone number, voice recordings, photos and
 * one video, keeps it as a per-user draft, and posts it as a multipart HTTP request. Attachments
 * arrive through onActivityResult or, for photos picked on another screen, through a shared list
 * in the application object that CompressImagesTask processes on resume. Each attachment becomes a
 * child view whose tags hold the file paths the uploaders later read. Text is saved to the user
 * session on pause, and attachments are kept as files under draftDir, so initDraft can rebuild the
 * views from file-name prefixes. Sending runs UploadVideoTask first when a video is attached, and
 * only its "ok" result starts UploadReportTask, which carries the returned video address.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belvenix.app.MyApplication;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CommentVideoResponse;
import com.belvenix.response.ImageItem;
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
import java.util.ArrayList;
import java.util.List;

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

/**
 * picContainer and videoContainer insert each item before their last child and count items as
 * child count minus one, so that last child is never treated as an item; recordContainer holds
 * only recordings and is counted as is.
 */
public class UGCActivity_V1 extends SwipeBackActivity implements View.OnClickListener {
	RelativeLayout phoneLayout;
	EditText phoneEdit, contentEdit;
	/**
	 * Reused as scratch by validation, upload, hasDraft and saveDraft; each of these reads fresh
	 * values from the edit fields or the session before using them.
	 */
	String phoneNumber = null, contentText = null;
	LinearLayout recordContainer, picContainer, videoContainer;
	HorizontalScrollView videoScroll;
	HorizontalScrollView picScroll;
	LinearLayout recordScroll;
	Button sendButton;
	Button leftButton, rightButton, addRecordButton,addVideoButton, addPicButton;
	ImageView addVideoIcon, addPicIcon, recordIcon;
	TextView titleView;
	LayoutInflater inflater;
	/**
	 * Item positions matter: PicSourceChoiceListener treats 0 as camera, 1 as gallery, and the
	 * third entry falls through its switch with no action.
	 */
	CharSequence[] picSourceItems = { "手机拍照", "手机相册", "取消" };
	String draftDir;// 草稿目录
	boolean firstResume = true;// 判断是否第一次显示
	/**
	 * Set after a successful report upload so that onPause, which still runs as the activity
	 * finishes, does not write the sent text back as a draft.
	 */
	boolean draftSent = false;
	UploadUGCResponse uploadResponse;// 上传报料返回数据
	CommentVideoResponse videoResponse; // 报料视频返回数据

	String pendingPath;

	String draftUserKey;
	String title = null, content = null;
	Dialog draftDialog = null;

	CharSequence[] videoSourceItems = { "手机视频(5秒 - 5分钟)", "取消" };

	/**
	 * Request codes for the video picker and recorder; codes 1, 2 and 3 are used literally for
	 * camera photo, gallery photo and recording, and onActivityResult dispatches on all five.
	 */
	int requestVideoGallery = 4;
	int requestVideoCamera = 5;
	
	/**
	 * Builds the per-user draft directory path from the session user key. draftDir keeps a
	 * trailing slash, which later code strips when a bare directory is needed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_v1);
		//设置草稿的地址
		draftUserKey = UserSession.getUserKey(this);
		draftDir = ToastUtil.rootDir + "/ugc/" +draftUserKey + "/";
		ToastUtil.prepareDirectory("/shakeshakehz/" +ToastUtil.dirName+"/"+draftUserKey);
		initView();
	}

	/**
	 * Any result that is not cancelled is routed by request code. Codes 1 and 2 compress a photo
	 * into the draft directory, 3 adds the returned recording, and 4 and 5 check the video size,
	 * write its path to a <time>.txt draft file, save a v_<time>.jpg thumbnail and add the video
	 * view. The shared time stamp ties these files together, so the delete listener and initDraft
	 * can find them again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				try {
					savePicture(ToastUtil.cameraPhotoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 2) {
				// The gallery path is resolved with one helper, then with a second helper when the
				// first returns null.
				Uri uri = data.getData();
				String filePath = ToastUtil.getPathFromUri(UGCActivity_V1.this, uri);
				if (filePath == null) {
					filePath = ToastUtil.queryPathFromUri(UGCActivity_V1.this, uri);
				}
				
				try {
					savePicture(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 3) {
				Bundle bundle = data.getExtras();
				// The recorder returns the saved audio path in the audioname extra.
				AddRecord(bundle.getString("audioname"));
			}

			if (requestCode == requestVideoGallery) {
				String strVideoPath = ToastUtil.getPathFromUri(UGCActivity_V1.this,data.getData());
				// 判断视频文件大小
				if (!checkVideoSize(strVideoPath)) {
					return;
				}

				// Example: for stamp 123 the draft gets 123.txt holding the video path and
				// v_123.jpg holding its thumbnail.
				String time_str = ""+System.currentTimeMillis();
				//保存视频路径
				ToastUtil.writeTextFile(draftDir+time_str+".txt", strVideoPath);
				String videoThumbProPath = "v_"+time_str +".jpg";
				// saveVideoThumbnail takes the directory without its trailing slash, hence the
				// substring.
				ToastUtil.saveVideoThumbnail(strVideoPath, draftDir.substring(0,draftDir.length()-1),videoThumbProPath);
				AddVideo(draftDir+videoThumbProPath,time_str, strVideoPath);
			}
			if (requestCode == requestVideoCamera) {
				// A camera capture with null data adds nothing.
				if (data != null) {
					String strVideoPath = ToastUtil.getPathFromUri(UGCActivity_V1.this,data.getData());
					// 判断视频文件大小
					if (!checkVideoSize(strVideoPath)) {
						return;
					}
					String time_str = ""+System.currentTimeMillis();
					//保存视频路径
					ToastUtil.writeTextFile(draftDir+time_str+".txt", strVideoPath);
					String videoThumbProPath = "v_"+time_str +".jpg";
					ToastUtil.saveVideoThumbnail(strVideoPath, draftDir.substring(0,draftDir.length()-1),videoThumbProPath);
					AddVideo(draftDir+videoThumbProPath,time_str, strVideoPath);
				}
			}
		}
	}

	// 保存图片并显示
	private void savePicture(String path) {
		// Writes two files named after the current time, a downsampled copy <time>.jpg and a
		// 100×75 thumbnail s_<time>.jpg, then shows the thumbnail in a new view placed before
		// picContainer's last child. A null, empty or missing path adds nothing.
		if (path == null || "".equals(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}

		String time_str = "" + System.currentTimeMillis();
		String img_path = draftDir + time_str + ".jpg";
		long fileSize = file.length();
		// The sample argument grows in 500 KB steps, minus one: a 2,048,000-byte file gives
		// 2048000 / 512000 = 4, so be = 3; files under 1,024,000 bytes give 0, and files under
		// 512,000 bytes give -1.
		int be = (int) (fileSize / (500 * 1024) - 1);
		Log.e("UGCActivity_V1", "savePic----fileSize="+fileSize+"--be="+be);

		Bitmap bitmap = ToastUtil.decodeSampledBitmap(path, be);
		// 保存压缩过的photo
		ToastUtil.saveBitmap(bitmap, draftDir, time_str + ".jpg");
		bitmap.recycle();

		// 保存缩略图
		Bitmap thumb = ToastUtil.decodeThumbnail(path, 100, 75, true);
		ToastUtil.saveBitmap(thumb, draftDir, "s_" + time_str + ".jpg");

		/***************************** 上面代码拍照时保存图片 *****************************/

		int index = picContainer.getChildCount() - 1;

		FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ugc_roundpic, null);

		// The frame carries the bare time stamp; deletePicListener and the report upload rebuild
		// the draft file names from it.
		frameLayout.setTag(time_str);

		ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(thumb);
		// The preview tag prefers the compressed draft copy and falls back to the source path if
		// that copy was not written.
		if (new File(img_path).exists()) {
			imageView.setTag(img_path);
		} else {
			imageView.setTag(path);
		}
		imageView.setOnClickListener(picClickListener);

		Button delete = (Button) frameLayout.findViewById(R.id.buttonDel);

		delete.setTag(frameLayout);

		delete.setOnClickListener(deletePicListener);

		picContainer.addView(frameLayout, index);
		// Only more than one child means a picture is present, because the last child is not an
		// item.
		if (picContainer.getChildCount() - 1 > 0) {
			picScroll.setVisibility(View.VISIBLE);
		} else {
			picScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties the application-wide image list, so photos handed to this screen are not processed
	 * again by a later instance's onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.release();
		((MyApplication) getApplication()).imageItems.clear();
	}

	/**
	 * Persists the text fields whenever the screen is left, including when another app opens for a
	 * photo or video, unless the tip was already sent.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (!draftSent) {
			saveDraft();// 草稿
		}
	}

	/**
	 * The draft is offered only on the first resume; returning from the camera or a picker must
	 * not ask again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 判断是否首次初始化此页面
		if (firstResume && hasDraft()) {
			// 显示草稿dialog
			this.showDraftDialog();
		}
		firstResume = false;

		// Photos chosen on another screen arrive in the application's imageItems list; the task
		// compresses them and then clears that same list, so the next resume finds it empty.
		List<ImageItem> dataList = ((MyApplication) getApplication()).imageItems;
		if (dataList != null) {
			new CompressImagesTask(dataList).execute();
		}
	}

	/**
	 * Dispatches by view id. Recordings are capped at six children. The picture and video checks
	 * include the non-item last child, so more than 9 children means nine pictures, and more than
	 * 1 child means one video.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonright) {
			startActivity(new Intent(UGCActivity_V1.this, MyUGCListActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (id == R.id.imageViewRecord || id == R.id.buttonAddRecord) {
			if (recordContainer.getChildCount() >= 6) {
				ToastUtil.showToast(this, "报料语音最多上传6段！");
				return;
			}
			startActivityForResult(new Intent(this, RecordActivity.class), 3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (id == R.id.imageViewAddPic || id == R.id.buttonAddPic) {
			if (picContainer.getChildCount() > 9) {
				ToastUtil.showToast(this, "报料图片最多上传9张！");
			} else {
				new AlertDialog.Builder(UGCActivity_V1.this)
						.setTitle("图片来源")
						.setItems(picSourceItems, new UGCV1PicSourceChoiceListener(this))
						.show();
			}
		} else if (id == R.id.imageViewAddVideo || id == R.id.buttonAddVideo) {
			if (videoContainer.getChildCount() > 1) {
				//报料视频最多上传1段
				ToastUtil.showToast(this, "报料视频最多上传1段！");
			}else {
				// The bandwidth warning appears only while the stored tip flag is empty; the flag
				// is set right after, so later taps go straight to the source dialog.
				if ("".equals(UserSession.getVideoTip(this))) {
					new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！").setNegativeButton("知道了", new ShowVideoDialogListener()).show();
				} else {
					showVideoDialog();
				}
				UserSession.setVideoTip(this, "show");
			}
			
		} else if (id == R.id.buttonSend) {
			// 判断手机正确性
			if (phoneEdit.getVisibility() == View.VISIBLE) {
				phoneNumber = phoneEdit.getText().toString().trim();
				if ("".equals(phoneNumber) || phoneNumber == null || !ToastUtil.isMobileNumber(phoneNumber)) {
					ToastUtil.showToastRes(this, R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
					sendButton.startAnimation(shake); // 给组件播放动画效果
					return;
				}
			}

			// 判断内容是否为空
			contentText = contentEdit.getText().toString().trim();
			int recordCount = recordContainer.getChildCount();
			int picCount = picContainer.getChildCount() - 1;
			int videoCount = videoContainer.getChildCount() - 1;// 新添加的有视频图标
			// Empty text is accepted when at least one recording, picture or video is attached.
			if ("".equals(contentText) || contentText == null) {
				if (recordCount == 0 && picCount == 0 && videoCount==0) {
					ToastUtil.showToastRes(this, R.string.enterugccontent);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
					sendButton.startAnimation(shake); // 给组件播放动画效果
					return;
				}
			}
			// With a video attached, the video goes first and its task starts the report upload on
			// success.
			if (videoCount>0) {
				new UploadVideoTask().execute();
			} else {
				new UploadReportTask().execute();
			}
		}
	}

	/**
	 * Binds views and listeners. A uid of 0 or more counts as logged in: the phone field is hidden
	 * and the button to the user's own tip list is shown, otherwise the reverse. The three
	 * attachment strips start hidden, and the add methods show them once they hold an item.
	 */
	public void initView() {
		pendingPath = null;

		inflater = LayoutInflater.from(this);
		// 返回按钮
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		// 记录
		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setText(R.string.title_activity_myugc);
		rightButton.setOnClickListener(this);
		// 抬头
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_ugc);
		// 电话
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		phoneEdit = (EditText) findViewById(R.id.editTextPhone);

		int uid = UserSession.getUid(this);
		if (uid >=0) {
			phoneLayout.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneEdit.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}

		// 内容
		contentEdit = (EditText) findViewById(R.id.editTextContent);
		recordContainer = (LinearLayout) findViewById(R.id.ll_record);
		picContainer = (LinearLayout) findViewById(R.id.ll_picture);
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

		picScroll = (HorizontalScrollView) findViewById(R.id.hs_picture);
		picScroll.setVisibility(View.GONE);
		videoScroll = (HorizontalScrollView) findViewById(R.id.hs_video);
		videoScroll.setVisibility(View.GONE);
		recordScroll = (LinearLayout) findViewById(R.id.hs_record);
		recordScroll.setVisibility(View.GONE);
	}

	public void showVideoDialog() {
		new AlertDialog.Builder(this).setTitle("视频来源").setItems(videoSourceItems, new UGCV1VideoPickListener(this)).show();
	}

	/**
	 * Item 0 opens the system video picker, filtered to MP4, under request code 4. Item 1 first
	 * needs a non-empty path from setOutPutPath, then starts the recorder under request code 5.
	 */
	private class VideoPickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			switch (item) {
			case 0:
				Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				pickIntent.setType("video/mp4");//选择视频
				startActivityForResult(pickIntent,requestVideoGallery);

				break;
			case 1:
					String outputPath = setOutPutPath();
					 if("".equals(outputPath)||outputPath == null){
						    ToastUtil.showToast(UGCActivity_V1.this, "无法读取您的存储卡，请检查存储卡是否安装或接触不良");
						    return; 
					    }
					 //录像,和视频选择只能二选一
					 Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					 startActivityForResult(captureIntent,requestVideoCamera);
				break;

			}
		}
	}

	View.OnClickListener picClickListener = new UGCV1PicPreviewClickListener(this);

	View.OnClickListener recordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Opens the path stored in the thumbnail's tag with ACTION_VIEW as video/mp4; both
	 * storage-state branches start the same intent.
	 */
	View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String state = Environment.getExternalStorageState();///sdcard状态
			// 有SD卡
			if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent playIntent = new Intent();
					playIntent.setAction(android.content.Intent.ACTION_VIEW);
					playIntent.setDataAndType(Uri.parse(v.getTag().toString()), "video/mp4");
					startActivity(playIntent);
			}
			// 无SD卡
			else {
				
				Intent playIntent = new Intent();
				playIntent.setAction(android.content.Intent.ACTION_VIEW);
				playIntent.setDataAndType(Uri.parse(v.getTag().toString()), "video/mp4");
				startActivity(playIntent);
			}

		}
	};

	/**
	 * Removes the recording view only; the audio file stays on disk.
	 */
	View.OnClickListener deleteRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			FrameLayout frameLayout = (FrameLayout) view.getTag();
			recordContainer.removeView(frameLayout);
			if (recordContainer.getChildCount() > 0) {
				recordScroll.setVisibility(View.VISIBLE);
			} else {
				recordScroll.setVisibility(View.GONE);

			}
		}
	};

	/**
	 * The delete button's tag is its frame. The frame's own tag is either a time stamp or, for
	 * photos from CompressImagesTask, a list whose first entry is the time stamp. Both draft files
	 * for that stamp are removed, and the original photo is left in place.
	 */
	View.OnClickListener deletePicListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final FrameLayout frameLayout = (FrameLayout) view.getTag();
			System.out.println("deletePic==================");
			picContainer.removeView(frameLayout);
			if (picContainer.getChildCount() - 1 > 0) {
				picScroll.setVisibility(View.VISIBLE);
			} else {
				picScroll.setVisibility(View.GONE);
			}

			// 删除草稿或者缓存
			Object tag = frameLayout.getTag();
			String picTime = tag instanceof List ? (String) ((List<?>) tag).get(0) : (String) tag;// 文件名
			// 草稿文件路径
			String path = draftDir + picTime + ".jpg";
			new File(path).delete();
			path = draftDir + "s_" + picTime + ".jpg";
			new File(path).delete();
		}
	};

	/**
	 * Removes the video view, its v_<time>.jpg thumbnail and its <time>.txt path file; the video
	 * file itself is not touched.
	 */
	View.OnClickListener deleteVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FrameLayout frameLayout = (FrameLayout) view.getTag();
			videoContainer.removeView(frameLayout);
			if (videoContainer.getChildCount() - 1 > 0) {
				videoScroll.setVisibility(View.VISIBLE);
			} else {
				videoScroll.setVisibility(View.GONE);
			}
			// 删除草稿或者缓存
			String picTime = (String) frameLayout.getTag();// 文件名
			// 草稿文件路径
			String path = draftDir + "v_" + picTime + ".jpg";
			new File(path).delete();
			path = draftDir + picTime +".txt";
			new File(path).delete();
		}
	};

	/**
	 * With a video path, the thumbnail is made from the video at MediaStore's mini kind and scaled
	 * to 120×90. With a null or empty path (the draft case), the path is read back from <time>.txt
	 * and the saved thumbnail is decoded. If no path results, no view is added. The thumbnail's
	 * tag holds the video path, which both playback and UploadVideoTask read.
	 */
	public void AddVideo(String thumbfilepath, String time_str,String videopath) {
		Bitmap thumb = null;
		String videoTofilePath = videopath;
		if (videopath != null && !"".equals(videopath)) {
			//相册录像，或者字符串路径
			videoTofilePath = videopath;
			Bitmap bm = ThumbnailUtils.createVideoThumbnail(videopath, MediaStore.Video.Thumbnails.MINI_KIND);//获取视频缩略图
			thumb = ToastUtil.scaleBitmap(bm, 120, 90);
		}else {
			//草稿
			videoTofilePath = ToastUtil.readTextFile(draftDir + time_str + ".txt");
			thumb = BitmapFactory.decodeFile(thumbfilepath, null);
		}
		Log.i("UGCActivity_V1", "视频 = "+videoTofilePath);
		if (videoTofilePath == null || "".equals(videoTofilePath)) {
			return;
		}
			
			int index = videoContainer.getChildCount() - 1;

			FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ugc_roundvideo, null);

			frameLayout.setTag(time_str);

			ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewPic);
			imageView.setImageBitmap(thumb);
			imageView.setTag(videoTofilePath);
			imageView.setOnClickListener(videoClickListener);

			Button delete = (Button) frameLayout.findViewById(R.id.buttonDel);
			delete.setTag(frameLayout);
			delete.setOnClickListener(deleteVideoListener);

			videoContainer.addView(frameLayout, index);

			if (videoContainer.getChildCount() - 1 > 0) {
				videoScroll.setVisibility(View.VISIBLE);
			} else {
				videoScroll.setVisibility(View.GONE);
			}
	}
	
	//新建输出路径--使临时文件存储可用的盘里
	public String setOutPutPath(){
		// Returns the empty string when external storage reports mounted. Otherwise it calls
		// StorageManager.getVolumePaths through reflection and returns <volume>/myshowtemp.3gp for
		// the first volume with more than 0 MB free. It returns the empty string if no volume has
		// space or the reflective call throws.
		String tempfile="";
		String sdCardState = Environment.getExternalStorageState();// 获取sdcard状态
		boolean sdCardExist = sdCardState.equals(Environment.MEDIA_MOUNTED);
		Log.i("UGCActivity_V1", "sdCardExist = "+sdCardExist);
		if (sdCardExist) {
		} else {
			StorageManager storageManager = (StorageManager) this
					.getSystemService(Context.STORAGE_SERVICE);
			// 文件路径
			try {
				Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
				getVolumePathsMethod.setAccessible(true);
				Object volumePaths = getVolumePathsMethod.invoke(storageManager);
				for (int i = 0; i < ((String[]) volumePaths).length; i++) {
					StatFs statFs = createStatFs(((String[]) volumePaths)[i]);
					Log.i("initPath",((String[]) volumePaths)[i] +" 剩余空间:"+this.getAvailableMegabytes(statFs));	
					if (this.getAvailableMegabytes(statFs) > 0) {
						tempfile = new String(((String[]) volumePaths)[i] + "/" + "myshowtemp.3gp");
						break;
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
		return tempfile;
	}
	
	/**
	 * 创建StatFs对象
	 * 
	 * @param filePath
	 *            文件路径
	 */
	private StatFs createStatFs(String filePath) {
		// Returns null when the path cannot be statted, which getAvailableMegabytes turns into 0
		// MB.
		StatFs statFs = null;
		try {
			statFs = new StatFs(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statFs;
	}

	/**
	 * 计算sdcard上的剩余空间
	 */
	@SuppressWarnings("deprecation")
	private float getAvailableMegabytes(StatFs statFs) {
		// Free blocks times block size in MB: 1,000 blocks of 4,096 bytes give 1000 × 0.00390625 =
		// 3.90625 MB.
		if (statFs != null) {
			// 获取可用区块的个数
			long availableBlocks = statFs.getAvailableBlocks();
			// 获取区块的大小(单位：btye)
			long blockSize = statFs.getBlockSize();
			// 将可用区块大中转换为MB
			return (availableBlocks * (blockSize / 1048576.0f));
		} else {
			return 0.0f;
		}
	}

	/**
	 * Called when restoring a draft. path is the s_ thumbnail file and time_str its stamp, and the
	 * preview tag is set to the compressed <time>.jpg without checking that it exists.
	 */
	public void AddPic(String path, String time_str) { 
		Bitmap thumb = BitmapFactory.decodeFile(path, null); // path str地址

		int index = picContainer.getChildCount() - 1;

		FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ugc_roundpic, null);

		frameLayout.setTag(time_str);

		ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewPic);

		imageView.setImageBitmap(thumb);
		imageView.setTag(draftDir + time_str + ".jpg");
		imageView.setOnClickListener(picClickListener);

		Button delete = (Button) frameLayout.findViewById(R.id.buttonDel);

		delete.setTag(frameLayout);

		delete.setOnClickListener(deletePicListener);

		picContainer.addView(frameLayout, index);

		if (picContainer.getChildCount() - 1 > 0) {
			picScroll.setVisibility(View.VISIBLE);
		} else {
			picScroll.setVisibility(View.GONE);
		}

	}

	/**
	 * The frame and its image are tagged with the audio path, which UploadReportTask sends as
	 * record0, record1 and so on. There is no non-item last child here, so items are appended and
	 * any child makes the strip visible.
	 */
	public void AddRecord(String path) { // 添加语音
		if (path == null || "".equals(path)) {
			return;
		}
		File file = new File(path); // path str地址
		if (!file.exists()) {
			return;
		}

		int index = recordContainer.getChildCount();

		FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ugc_record, null);

		frameLayout.setTag(path);

		ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewPic);
		imageView.setTag(path);
		imageView.setOnClickListener(recordClickListener);

		Button delete = (Button) frameLayout.findViewById(R.id.buttonDel);
		delete.setTag(frameLayout);
		delete.setOnClickListener(new UGCV1RemoveRecordClickListener(this));

		recordContainer.addView(frameLayout, index);

		if (recordContainer.getChildCount() > 0) {
			recordScroll.setVisibility(View.VISIBLE);
		} else {
			recordScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Item 0 starts the camera under request code 1, writing to ToastUtil.cameraPhotoPath when
	 * that is set. Item 1 starts the image picker under code 2. Both store the draft text before
	 * handing control to the other app.
	 */
	private class PicSourceChoiceListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			switch (item) {
			case 0:
				saveDraft();
				// 拍照
				pendingPath = null;
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (ToastUtil.cameraPhotoPath != null) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ToastUtil.cameraPhotoPath)));
				}
				startActivityForResult(cameraIntent, 1);
				break;
			case 1:
				saveDraft();
				// 选择
				pendingPath = null;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
				break;
			}
		}
	}

	/**
	 * Turns the shared list of selected images into draft files and picture views. The background
	 * pass writes each compressed copy and thumbnail and stores the stamp, thumbnail and paths on
	 * the item. onPostExecute then, on the UI thread, adds a view for every item that got a
	 * compressed path and empties the list, while a loading dialog covers the work.
	 */
	private class CompressImagesTask extends AsyncTask<Void, Void, Void> {

		Dialog loadingDialog = null;
		private List<ImageItem> imageItems;

		public CompressImagesTask(List<ImageItem> items) {
			this.imageItems = items;
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem = imageItems.get(i);
				if (imageItem == null || imageItem.imagePath == null || "".equals(imageItem.imagePath)) {
					continue;
				}
				
				String path = imageItem.imagePath;
				
				File file = new File(path);
				if (!file.exists()) {
					continue;
				}

				String time_str = "" + System.currentTimeMillis();
				String img_path = draftDir + time_str + ".jpg";

				// Same 500 KB sample step as savePicture.
				int be = (int) (file.length() / (500 * 1024) - 1);

				// 保存压缩过的photo
				Bitmap bitmap = ToastUtil.decodeSampledBitmap(path, be);
				ToastUtil.saveBitmap(bitmap, draftDir, time_str + ".jpg");
				bitmap.recycle();
				
				// 保存缩略图
				Bitmap thumb = ToastUtil.decodeThumbnail(path, 100, 75, true);
				ToastUtil.saveBitmap(thumb, draftDir, "s_" + time_str + ".jpg");

				imageItem.timeStr = time_str;
				imageItem.thumb = thumb;
				imageItem.photopath = img_path;
				imageItem.filePath = path;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem = imageItems.get(i);
				// Items skipped in the background pass have no photopath and get no view.
				if (imageItem == null || imageItem.photopath == null) {
					continue;
				}
				
				int index = picContainer.getChildCount() - 1;
				FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ugc_roundpic, null);
				// The frame tag is a list of time stamp, "0" and the item; the delete listener and
				// the report upload read only index 0.
				List<Object> imgList = new ArrayList<Object>();
				imgList.add(imageItem.timeStr);
				imgList.add("0");
				imgList.add(imageItem);
				frameLayout.setTag(imgList);

				ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewPic);
				imageView.setImageBitmap(imageItem.thumb);
				
				if (new File(imageItem.photopath).exists()) {
					imageView.setTag(imageItem.photopath);
				} else {
					imageView.setTag(imageItem.filePath);
				}
				imageView.setOnClickListener(picClickListener);

				Button delete = (Button) frameLayout.findViewById(R.id.buttonDel);

				delete.setTag(frameLayout);

				delete.setOnClickListener(deletePicListener);

				picContainer.addView(frameLayout, index);
				if (picContainer.getChildCount() - 1 > 0) {
					picScroll.setVisibility(View.VISIBLE);
				} else {
					picScroll.setVisibility(View.GONE);
				}
				imageItem.isCompressed = true;
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Clearing also empties the caller's list, which is the application's imageItems, so
			// the same photos are not added again on the next resume.
			imageItems.clear();
			imageItems = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogs.create(UGCActivity_V1.this);
			}
			loadingDialog.show();
		}
	}

	/**
	 * Posts the tip as a multipart body: an encrypted query string in part q, the text in part
	 * content, each recording as recordN and each picture as picN, all read from the current
	 * views. On status "ok" it deletes the draft, marks it sent and closes the screen.
	 */
	class UploadReportTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		long contentLength;

		private UploadReportTask() {
		}

		@Override
		protected String doInBackground(String... arg) {
			String responseStatusMsg = null;

			HttpClient client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			// Connect and read timeouts are both 180,000 ms, three minutes.
			httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String ugc_path = "http://ugc.example/plugin.php?id=shake_plugin:api_get_baoliao_post";

			HttpPost post = new HttpPost(ugc_path);
			try {
				ProgressEntity mpEntity = new ProgressEntity(new ReportUploadProgressListener());

				phoneNumber = phoneEdit.getText().toString().trim();
				contentText = contentEdit.getText().toString().trim();
				
				int recordCount = recordContainer.getChildCount();
				int picCount = picContainer.getChildCount() - 1;
				
				// The query string holds the source tag, the session user key and the current
				// time. Logged-in users add their username, and others add the phone number if one
				// was entered.
				String content = "source=yaoyiyao&cflag="+UserSession.getUserKey(UGCActivity_V1.this)+"&time_str=" + System.currentTimeMillis();
				
				int uid = UserSession.getUid(UGCActivity_V1.this);
				if (uid >= 0) {
					content += "&username=" + UserSession.getUsername(UGCActivity_V1.this);
				} else {
					if (phoneNumber != null && !"".equals(phoneNumber)) {
						content += "&tel=" + phoneNumber;
					}
				}
				int videoCount = videoContainer.getChildCount() - 1;
				// The video address and thumbnail come from the reply parsed by UploadVideoTask,
				// which starts this task only after an "ok" status.
				if (videoCount > 0) {
					if (videoResponse != null && videoResponse.data != null) {
						content += "&videoaddr=" + videoResponse.data.encode_file;
						content += "&videothumb=" + videoResponse.data.image;
					}
				}

				// *****************************加密*******************************//
				Encryptor ec = new Encryptor("YOUR_ENCRYPTION_KEY");
				String q_str = ec.encrypt(content);
				mpEntity.addPart("q", new StringBody(q_str,Charset.forName(HTTP.UTF_8)));

				if (contentText != null && !"".equals(contentText)) {
					mpEntity.addPart("content",new StringBody(contentText,Charset.forName(HTTP.UTF_8)));
				}

				if (recordCount > 0) { // 语音
					for (int i = 0; i < recordCount; i++) {
						FrameLayout frameLayout = (FrameLayout) recordContainer.getChildAt(i);
						String filepath = (String) frameLayout.getTag();
						File file = new File(filepath);// 路径
						mpEntity.addPart("record" + i, new FileBody(file));
					}
				}

				if (picCount > 0) { // 图片
					for (int i = 0; i < picCount; i++) {
						FrameLayout frameLayout = (FrameLayout) picContainer.getChildAt(i);
						// 草稿和拍照的图片以时间字符串为tag，压缩任务的图片以列表为tag
						Object tag = frameLayout.getTag();
						// Prefers the compressed draft copy; if it is missing, the ImageView tag,
						// which may hold the original photo path, is sent.
						String timeStr = tag instanceof List ? (String) ((List<?>) tag).get(0) : (String) tag;

						String filepath = draftDir + timeStr + ".jpg";
						File file = new File(filepath);
						if (!file.exists()) {
							ImageView img = (ImageView) frameLayout.findViewById(R.id.imageViewPic);
							filepath = (String) img.getTag();
						}
						System.out.println("filepath==============" + filepath);
						mpEntity.addPart("pic" + i, new FileBody(new File(filepath)));
					}
				}

				// The total length is taken before sending so the progress listener can turn
				// transferred bytes into a percentage.
				contentLength = mpEntity.getContentLength();

				post.setEntity(mpEntity);

				HttpResponse httpResponse = client.execute(post);
				int responseStatusCode = httpResponse.getStatusLine().getStatusCode();

				// On HTTP 200 the body is passed to jsonToObject with uploadResponse, which
				// onPreExecute created fresh; other codes are only logged.
				if (responseStatusCode == HttpStatus.SC_OK) {
					responseStatusMsg = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					WapiUtil.jsonToObject(uploadResponse, responseStatusMsg);
					Log.i("UGCActivity_V1", "postParam回复--scontent == "+ responseStatusMsg);
				} else {
					Log.i("UGCActivity_V1", "服务器返回错误码："+ responseStatusCode);
					Log.i("UGCActivity_V1", "postParam回复--scontent == "+ EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
					responseStatusMsg = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseStatusMsg;
		}

		/** 上传进程控制 **/
		void progress(int percent) {
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(UGCActivity_V1.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("报料上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new UGCV1ReportTaskDismissListener(this));
			progressDialog.show();
			uploadResponse = new UploadUGCResponse();
		}

		@Override
		protected void onPostExecute(String responseStatusMsg) {
			progressDialog.dismiss();
			// Any status other than "ok" shows the server message and keeps both the form and the
			// draft.
			if (uploadResponse != null && "ok".equals(uploadResponse.status)) {
				ToastUtil.showToast(UGCActivity_V1.this, uploadResponse.message);
				draftSent = true;
				delDraft();
				finish();
			} else if (uploadResponse != null){// no
				ToastUtil.showToast(UGCActivity_V1.this, uploadResponse.message);
			}
		}

		private class ReportUploadProgressListener implements ProgressEntity.ProgressListener {
			@Override
			public void transferred(long num) {
				// transferred reports bytes sent so far; 512,000 of 2,048,000 bytes gives 0.25,
				// which is published as 25.
				float process = (float) num / (float) contentLength;
				publishProgress((int) (process * 100));
			}
		}
	}

	// 对话框取消监听器
	private class VideoTaskDismissListener implements
			DialogInterface.OnClickListener {
		/**
		 * Closes the dialog and nothing more.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	// 对话框取消监听器
	private class ImageTaskDismissListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	/**
	 * Posts the video from the video strip as part video, together with an encrypted string
	 * holding the uid and username, and parses the reply with videoResponse. onPostExecute starts
	 * UploadReportTask on "ok", shows the message on "no", and does nothing for any other status.
	 */
	class UploadVideoTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		long contentLength;

		private UploadVideoTask() {
		}

		@Override
		protected String doInBackground(String... arg) {
			String responseStatusMsg = null;

			HttpClient client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String ugc_path = "http://uploads.example:8088/video/api_video.php";

			HttpPost post = new HttpPost(ugc_path);
			try {
				ProgressEntity mpEntity = new ProgressEntity(new VideoUploadProgressListener());

				int videoCount = videoContainer.getChildCount() - 1;

				String content = "&action=postvideo&uid=" + UserSession.getUid(UGCActivity_V1.this)+ "&username=" + UserSession.getUsername(UGCActivity_V1.this);
				// *****************************加密*******************************//
				Encryptor ec = new Encryptor("YOUR_ENCRYPTION_KEY");
				String q_str = ec.encrypt(content);
				mpEntity.addPart("q",new StringBody(q_str, Charset.forName(HTTP.UTF_8)));

				if (videoCount > 0) { // 视频
					for (int i = 0; i < videoCount; i++) {
						FrameLayout frameLayout = (FrameLayout) videoContainer.getChildAt(i);
						 ImageView imageView = (ImageView)frameLayout.findViewById(R.id.imageViewPic);
						String filepath = (String) imageView.getTag();
						// Each entry uses the same part name video; the strip admits one video.
						mpEntity.addPart("video",new FileBody(new File(filepath)));
					}
				}

				contentLength = mpEntity.getContentLength();

				post.setEntity(mpEntity);

				HttpResponse httpResponse = client.execute(post);
				int responseStatusCode = httpResponse.getStatusLine().getStatusCode();

				if (responseStatusCode == HttpStatus.SC_OK) {
					responseStatusMsg = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					WapiUtil.jsonToObject(videoResponse, responseStatusMsg);
					Log.i("UGCActivity_V1", "postParam回复--scontent == "+ responseStatusMsg);
				} else {
					Log.i("UGCActivity_V1", "服务器返回错误码："+ responseStatusCode);
					Log.i("UGCActivity_V1", "postParam回复--scontent == "+ EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
					responseStatusMsg = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseStatusMsg;
		}

		/** 上传进程控制 **/
		void progress(int percent) {
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			int num = progress[0];
			progressDialog.setProgress(num);
			// Once every byte is sent, the dialog switches to the compression message while the
			// request still waits for the reply.
			if (num==100) {
				progressDialog.setMessage("视频压缩中...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UGCActivity_V1.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("视频上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new UGCV1VideoTaskDismissListener(this));
			progressDialog.show();

			videoResponse = new CommentVideoResponse();
		}

		@Override
		protected void onPostExecute(String responseStatusMsg) {
			progressDialog.dismiss();
			if (videoResponse != null && "ok".equals(videoResponse.status)) {
				new UploadReportTask().execute();
			} else if (videoResponse != null && "no".equals(videoResponse.status)) {
				ToastUtil.showToast(UGCActivity_V1.this, videoResponse.message);
			}
		}

		private class VideoUploadProgressListener implements ProgressEntity.ProgressListener {
			@Override
			public void transferred(long num) {
				float process = (float) num / (float) contentLength;
				publishProgress((int) (process * 100));
			}
		}
	}

	/**
	 * Accepts an existing file of at most 200 × 1024 × 1024 = 209,715,200 bytes. A null path or
	 * missing file, and a larger file, each show a toast and return false.
	 */
	private boolean checkVideoSize(String filepath) {
		File videoFile = filepath == null ? null : new File(filepath);
		boolean result = false;
		if (videoFile != null && videoFile.exists()) {
			long fileSize = videoFile.length();// 获取到本地没有压缩过的file的文件大小
			Log.i("UGCActivity_V1", "视频文件大小 = "+fileSize);
			if (fileSize > 200*1024*1024) {// 大于200m
				ToastUtil.showToast(UGCActivity_V1.this, "视频文件大小不能超过200M！");
			} else {
				result = true;
			}
		} else {
			ToastUtil.showToast(UGCActivity_V1.this, "视频文件不存在！");
		}

		return result;
	}
	/**
	 * Serves as the bandwidth warning's button, so the source dialog follows the warning.
	 */
	class ShowVideoDialogListener implements
	DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			showVideoDialog();
		}
	}
	
	/** 显示是否继续上次编辑的dialog */
	public void showDraftDialog() {
		// Yes restores the draft and no deletes it; the dialog is not cancelable, so one of the
		// two runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次报料？");
		builder.setPositiveButton("是", new InitDraftClickListener());
		builder.setNegativeButton("否", new DelDraftClickListener());
		draftDialog = builder.create();
		// 显示
		draftDialog.show();
		draftDialog.setCancelable(false);
	}
	
	private class InitDraftClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			initDraft();
			dialog.dismiss();
		}
	}
	
	/** 初始化草稿数据 */
	public void initDraft() {
		// Restores the text from the session and rebuilds attachments by scanning draftDir. Each
		// name is split at dots into stem and extension: .amr files become recordings,
		// s_<time>.jpg thumbnails become pictures, and v_<time>.jpg thumbnails become videos
		// through AddVideo with a null path, which reads <time>.txt. Example: s_123.jpg gives stem
		// s_123, so AddPic gets stamp 123.
		phoneNumber = UserSession.getDraftPhone(this, draftUserKey);
		phoneEdit.setText(phoneNumber);
		
		contentText = UserSession.getDraftContent(this, draftUserKey);
		contentEdit.setText(contentText);
		
		File filedir = new File(draftDir);
		if (filedir.exists()) {
			File[] files = filedir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String filename = files[i].getName();
					String filename_sub_0 = filename.split("\\.")[0];
					String filename_sub_1 = filename.split("\\.")[1];
					
					if ("amr".equals(filename_sub_1)) { // 语音
						AddRecord(draftDir + filename);
					} else if ("jpg".equals(filename_sub_1)) { // 图片 // 视频预览图
						if (filename_sub_0.indexOf("s_") == 0) {
							AddPic(draftDir + filename, filename_sub_0.substring(2,filename_sub_0.length()));
						} else if(filename_sub_0.indexOf("v_") == 0){
							String str_path = filename_sub_0.substring(2, filename_sub_0.length());
							AddVideo(draftDir+filename, str_path, null);
						}
					}
				}
			}
		}
	}
	
	private class DelDraftClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			delDraft();
			dialog.dismiss();
		}
	}
	
	
	/** 删除草稿 */
	public void delDraft() {
		// Clears the stored phone and content and deletes every plain file in draftDir, including
		// compressed photos, thumbnails and video path files.
		UserSession.saveDraftPhone(this, "", draftUserKey);
		UserSession.saveDraftContent(this, "", draftUserKey);

		// 删除图片
		File filedir = new File(draftDir);
		if (filedir.exists()) {
			File[] files = filedir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}
	
	
	/** 有无草稿 */
	public boolean hasDraft() {
		// 不能只根据是否拥有电话或内容，还需要根据是否有图片
		boolean flag = true;

		// 电话
		phoneNumber = UserSession.getDraftPhone(this, draftUserKey);
		// A draft exists if the stored phone or content is non-empty, or if draftDir holds any
		// entry at all. As a side effect, the stored values are loaded into phoneNumber and
		// contentText.
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			return flag;
		}

		// 内容
		contentText = UserSession.getDraftContent(this, draftUserKey);
		if (contentText != null && !"".equals(contentText)) {
			return flag;
		}

		// 草稿文件
		flag = false;
		File path = new File(draftDir);
		if (path.exists() && (path.listFiles().length > 0)) {
			flag = true;
		}
		
		return flag;
	}
	
	/** 保存草稿 */
	public void saveDraft() {
		// Only the text is written here, since attachments already live as files in draftDir. The
		// phone is stored only while its field is visible, so for a logged-in user any earlier
		// stored phone is kept.
		if (phoneEdit.getVisibility() == View.VISIBLE) {
			phoneNumber = phoneEdit.getText().toString().trim();
			if (phoneNumber != null) {
				UserSession.saveDraftPhone(this, phoneNumber, draftUserKey);
			}
		}
		contentText = contentEdit.getText().toString().trim();
		if (contentText != null) {
			UserSession.saveDraftContent(this, contentText, draftUserKey);
		}
	}
}
