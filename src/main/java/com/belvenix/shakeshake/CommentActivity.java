/*
 * Lets the user write a titled post with up to nine attached photos and upload it as one multipart
 * request, closing with RESULT_OK when the server accepts it. Photos from the camera or the
 * gallery go through savePic, which writes a scaled copy and a thumbnail into picDir and adds a
 * frame to picContainer whose tag is the file's base name. PostCommentTask later walks those
 * frames to find the files to upload. The last child of picContainer is never a photo frame:
 * frames are inserted before it, and the upload loop stops short of it.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.response.CommentResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.WapiUtil;
import com.belvenix.util.ProgressEntity;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import java.io.File;
import java.net.URLEncoder;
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
import org.apache.http.util.EntityUtils;

public class CommentActivity extends SwipeBackActivity implements
		View.OnClickListener {
	TextView mTitleView;
	Button mLeftButton;
	Button mSendButton;
	EditText mTitle, mContent;
	String title, content;
	String forumId;
	CommentResponse response;
	ImageView addPicView;
	LinearLayout picContainer;
	int postType;// 0:微吧，1HOST
	String tempPhotoPath;
	String picDir;
	LayoutInflater inflater;
	/**
	 * The order must match the dialog's switch in onClick: index 0 opens the camera, 1 the
	 * gallery, 2 does nothing.
	 */
	CharSequence[] sourceItems = { "手机拍照", "手机相册", "取消" };

	private void savePic(String path) {
		if (path == null || "".equals(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			// The current time in milliseconds serves as the base name, giving "<millis>.jpg" for
			// the full image and "s_<millis>.jpg" for the thumbnail.
			String fileName = System.currentTimeMillis() + "";
			String filepath = picDir + fileName + ".jpg";
			long filesize = file.length();
			// The sample factor grows with file size in 500 KB steps, for example 2,048,000 bytes
			// gives 2,048,000 / 512,000 - 1 = 3.
			int sample = (int) (filesize / (500 * 1024) - 1);
			Log.e("CommentActivity", "savePic----fileSize=" + filesize
					+ "--be=" + sample);
			Bitmap bmp = ToastUtil.decodeBitmap(path, sample);
			ToastUtil.saveBitmap(bmp, picDir, fileName + ".jpg");
			bmp.recycle();
			// The thumbnail is decoded again from the source path rather than from the recycled
			// bitmap, and it is the one shown in the frame.
			bmp = ToastUtil.createThumbnail(path, 100,
					75, true);
			ToastUtil.saveBitmap(bmp, picDir, "s_" + fileName + ".jpg");
			// Inserting at the last index keeps the existing last child in last place, which the
			// upload loop relies on.
			int index = picContainer.getChildCount() - 1;
			FrameLayout frame = (FrameLayout) inflater.inflate(
					R.layout.ugc_pic, null);
			// The frame's tag is the base name without extension; upload rebuilds the full path
			// from it as picDir + tag + ".jpg".
			frame.setTag(fileName);
			ImageView iv = (ImageView) frame.findViewById(R.id.imageViewPic);
			iv.setImageBitmap(bmp);
			iv.setTag(filepath);
			iv.setOnClickListener(picClickListener);
			Button btn = (Button) frame.findViewById(R.id.buttonDel);
			// The delete button carries its own frame so the listener can remove it; the saved
			// files stay on disk.
			btn.setTag(frame);
			btn.setOnClickListener(picDeleteListener);
			picContainer.addView(frame, index);
		}
	}

	/** The picture's path from the provider, or null when it has no row or column for it. */
	private String getPicPath(Uri uri) {
		Cursor cursor = this.managedQuery(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// Returning null here lets onActivityResult fall back to ToastUtil.getPathFromUri.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
			return null;
		}
		int columnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	View.OnClickListener picClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null)
				return;
			Intent intent = new Intent(CommentActivity.this,
					ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			intent.putExtra("pic", (String) tag);
			startActivity(intent);
		}
	};
	View.OnClickListener picDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null)
				return;
			picContainer.removeView((FrameLayout) tag);
		}
	};

	public void initView() {
		inflater = LayoutInflater.from(this);
		mLeftButton = (Button) findViewById(R.id.buttonleft);
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.textviewtitle);
		mTitleView.setText(R.string.title_activity_comment);
		mSendButton = (Button) findViewById(R.id.buttonSend);
		mSendButton.setOnClickListener(this);
		mTitle = (EditText) findViewById(R.id.editTextTitle);
		mContent = (EditText) findViewById(R.id.editTextContent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// The camera was told to write straight to tempPhotoPath, so that file is copied by
			// savePic and then deleted; the next capture reuses the same name.
			if (requestCode == 1) { // 拍照上传
				try {
					savePic(tempPhotoPath);
					ToastUtil.deleteFile(tempPhotoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 2) { // 相册上传
				Uri uri = data.getData();
				String picPath = getPicPath(uri);
				if (picPath == null) {
					picPath = ToastUtil.getPathFromUri(this, uri);
				}
				try {
					savePic(picPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonSend:
			// Checks run in order: non-empty title, title of at most 50 characters, then non-empty
			// content. Each failure shows a toast, shakes the send button and breaks out before
			// the upload task starts.
			title = mTitle.getText().toString().trim();
			if ("".equals(title) || title == null) {
				ToastUtil.showToast(this, R.string.entertitle);
				Animation shake = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.shake);
				mSendButton.startAnimation(shake);
				break;
			}
			if (title.length() > 50) {
				ToastUtil.showToast(this, R.string.controltitlelength);
				Animation shake = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.shake);
				mSendButton.startAnimation(shake);
				break;
			}
			content = mContent.getText().toString().trim();
			if ("".equals(content) || content == null) {
				ToastUtil.showToast(this, R.string.entercontent);
				Animation shake = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.shake);
				mSendButton.startAnimation(shake);
				break;
			}
			new PostCommentTask().execute();
			break;
		case R.id.imageViewAddPic:
			// The count includes the one non-photo child, so more than 9 children means nine
			// photos are already attached.
			if (picContainer.getChildCount() > 9) {
				ToastUtil.showToast(this, "最多上传9张图片！");
			} else {
				new AlertDialog.Builder(this).setTitle("图片来源").setItems(sourceItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
									getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
									startActivityForResult(getImageByCamera, 1);
									break;
								case 1:
									Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
									getImage.addCategory(Intent.CATEGORY_OPENABLE);
									getImage.setType("image/jpeg");
									startActivityForResult(getImage, 2);
									break;
								case 2:
									break;
								}
							}
						}).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "id" extra becomes the fid field of the post; "type" picks the endpoint, and any
		// value other than 0 uses the second one.
		forumId = getIntent().getStringExtra("id");
		postType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_comment_pic);
		addPicView = (ImageView) findViewById(R.id.imageViewAddPic);
		addPicView.setOnClickListener(this);
		picContainer = (LinearLayout) findViewById(R.id.ll_picture);
		picDir = ToastUtil.rootPath + "/" + ToastUtil.picDirName + "/";
		// The layout must be set before the views are looked up, and picDir must exist before
		// savePic writes into it.
		tempPhotoPath = picDir + "takephototemp" + ".jpg";
		ToastUtil.makeDir(picDir);
		initView();
	}

	/**
	 * Runs the upload on a background thread while a horizontal progress dialog fills from the
	 * entity's transfer callbacks; its result is read from the shared response field rather than
	 * the returned string.
	 */
	class PostCommentTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		long contentLength;

		private PostCommentTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CommentActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// cancel(true) asks AsyncTask to interrupt the thread that is running upload.
					PostCommentTask.this.cancel(true);
				}
			});
			progressDialog.show();
			// A fresh response per attempt keeps a previous attempt's status from deciding this
			// one's outcome in onResult.
			response = new CommentResponse();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}

		protected String upload(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Both connect and socket timeouts are 180,000 ms.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					3 * 60 * 1000);// 连接超时3分钟
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 3 * 60 * 1000);// 请求超时3分钟
			String postUrl = postType == 0 ? "http://api.example/plugin.php?id=cutv_shake:api_get_weiba_post"
					: "http://api.example/plugin.php?id=cutv_shake:api_host_post";
			HttpPost httpPost = new HttpPost(postUrl);
			String scontent = null;
			try {
				ProgressEntity reqEntity = new ProgressEntity(
						new ProgressEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percent sent, for example 250,000 of 1,000,000 bytes gives 25;
								// contentLength must be set before the request runs or this
								// divides by zero.
								publishProgress((int) ((num / (float) contentLength) * 100));
							}
						});
				// Subtracting one skips the last child, so frames 0 to childCount - 1 become parts
				// pic0, pic1 and so on.
				int childCount = picContainer.getChildCount() - 1;
				// The URL-encoded fields, with the user's name, the timestamp and the cflag, are
				// joined as a query string, encrypted as a whole and sent as the single part "q".
				String toEncryString = "&source=yaoyiyao" 
						+ "&cflag=" + UserSession.getCflag(CommentActivity.this)
						+ "&time_str=" + System.currentTimeMillis()
						+ "&username=" + URLEncoder.encode(UserSession.getUserName(CommentActivity.this), "UTF-8")
						+ "&fid=" + forumId + "&subject=" + URLEncoder.encode(title, "UTF-8") + "&message="
						+ URLEncoder.encode(content, "UTF-8");
				Encryptor encrypt = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");// 数据加密
				String encryString = encrypt.encrypt(toEncryString);
				reqEntity.addPart("q", new StringBody(encryString, Charset.forName("UTF-8")));
				if (childCount > 0) {
					for (int i = 0; i < childCount; i++) {
						FrameLayout frame = (FrameLayout) picContainer.getChildAt(i);
						String tag = (String) frame.getTag();
						String filePath = picDir + tag + ".jpg";
						reqEntity.addPart("pic" + i, new FileBody(new File(filePath)));
					}
				}
				// The length is read only after every part is added, so it covers the text part
				// and all the pictures.
				contentLength = reqEntity.getContentLength();
				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// On a non-200 status scontent stays null and response keeps its default fields.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 服务器返回的结果
					scontent = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					WapiUtil.jsonToObject(response, scontent);
					Log.i("CommentActivity", "postParam回复--scontent == "+ scontent);
				} else {
					Log.i("CommentActivity", "服务器返回错误码：" + httpResponse.getStatusLine().getStatusCode()); 
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return scontent;
		}

		@Override
		protected String doInBackground(String... params) {
			return upload(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		protected void onResult(String result) {
			progressDialog.dismiss();
			// Only status "ok" closes the screen and hands the status back to the caller. Status
			// "no" shows the server's message and keeps the draft for another try, and any other
			// status just closes the dialog.
			if (response != null && "ok".equals(response.status)) {
				ToastUtil.showToast(CommentActivity.this, response.message);
				// 将评论状态返回给调用页
				Intent intent = new Intent();
				intent.putExtra("status", response.status);
				CommentActivity.this.setResult(RESULT_OK, intent);
				CommentActivity.this.finish();
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CommentActivity.this, response.message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ToastUtil.cleanUp runs once the activity has been destroyed.
		ToastUtil.cleanUp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The statistics service's onPause and onResume calls are made as a pair, one in each
		// lifecycle method.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
