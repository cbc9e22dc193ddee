/*
 * Runs the screen for composing and sending an anti-fraud report made of text, an optional phone
 * number, voice clips and pictures. On create it loads a list of news titles in the background and
 * adds one clickable row per title. While the user edits, phone and text are saved per cflag
 * through UserSession on every pause, and picture and audio files are kept in draftDir as they are
 * added. On the first resume, an existing draft is offered for restore (initDraft) or discard
 * (delDraft). UploadTask reads the rows' tags back into a multipart post, and on success it clears
 * the draft.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AgainstSwindleResponse;
import com.belvenix.response.UploadUGCResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ProgressEntity;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * onClick dispatches on the clicked view's id; rows created at run time use the dedicated listener
 * fields below.
 */
public class AgainstSwindleActivity extends SwipeBackActivity implements
		View.OnClickListener {

	Button leftButton;
	TextView titleView;
	EditText phoneEdit, contentEdit;
	LinearLayout contentLayout, recordLayout, pictureLayout;
	ImageView recordButton, addPicButton;
	Button sendButton, rightButton;

	AgainstSwindleResponse againstResponse;
	UploadUGCResponse uploadResponse;
	LayoutInflater inflater;
	String phone = null;
	String content = null;
	/**
	 * Item order matters to PickSourceListener, which receives the index of the chosen item.
	 */
	CharSequence[] pickItems = { "手机拍照", "手机相册", "取消" };
	/**
	 * Ensures the draft prompt appears only on the first onResume, not after returning from the
	 * camera, gallery or recorder.
	 */
	boolean firstResume = true;
	/**
	 * Set after a successful upload so that the onPause triggered by finish() does not save the
	 * sent text back as a draft.
	 */
	boolean submitted = false;
	String tempPath = null;
	String tempName = null;
	/**
	 * Built in onCreate as rootPath + "/against/" + cflag + "/"; the trailing slash lets file
	 * names be appended directly.
	 */
	String draftDir;

	Dialog draftDialog = null;
	/**
	 * Read once in onCreate; keys both the draft preferences and the draft directory, so onCreate
	 * must set it before anything else uses them.
	 */
	String cflag = null;

	/**
	 * Each listener gets this activity, and the clicked view's tag carries the data it needs: a
	 * row index, a file path or the row to remove.
	 */
	View.OnClickListener newsItemListener = new AgainstSwindleItemClickListener(
			this);
	View.OnClickListener recordClickListener = new RecordItemClickListener(
			this);
	View.OnClickListener recordDeleteListener = new AgainstSwindleRecordDeleteListener(
			this);
	View.OnClickListener picDeleteListener = new AgainstSwindlePicDeleteListener(
			this);
	View.OnClickListener picClickListener = new AgainstSwindlePicClickListener(
			this);

	RelativeLayout phoneLayout;

	/**
	 * Looks up the file path in the DATA column. It returns null when the cursor is null, the
	 * column is absent or there is no row, which lets onActivityResult fall back to
	 * ToastUtil.queryPath.
	 */
	private String getPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(projection[0]);
		if (columnIndex < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(columnIndex);
	}

	/**
	 * Copies a picked image into draftDir twice: as a compressed "<tag>.jpg" for upload and as an
	 * "s_<tag>.jpg" thumbnail that initDraft can later restore. The tag is the current millisecond
	 * time.
	 */
	private void addPicFromPath(String path) {
		if (path == null || "".equals(path) == true) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		String tag = System.currentTimeMillis() + "";
		// The divisor is 512,000 bytes; a 1,600,000-byte file gives 1,600,000/512,000 = 3, minus 1
		// = 2. Any file under 512,000 bytes gives -1.
		long sample = file.length() / (1024 * 500) - 1;
		String tagPath = draftDir + tag + ".jpg";
		Bitmap bitmap = ToastUtil.compressBitmap(path, (int) sample);
		ToastUtil.saveBitmap(bitmap, draftDir, tag + ".jpg");
		bitmap.recycle();
		// Inserts at count-1 so the last child of pictureLayout stays last. With 3 children the
		// new item goes to index 2. The send check and the upload loop also subtract one for that
		// child.
		int tag_num = pictureLayout.getChildCount();
		tag_num--;
		final FrameLayout picItem = (FrameLayout) inflater.inflate(
				R.layout.ugc_pic, null);
		// 给FrameLayout记下图片文件名，上传时用它拼出图片路径
		picItem.setTag(tag);
		ImageView imageView = (ImageView) picItem.findViewById(R.id.imageViewPic);
		Bitmap myBitmap = ToastUtil.createThumbnail(path, 100, 75, true);
		ToastUtil.saveBitmap(myBitmap, draftDir, "s_" + tag + ".jpg");
		imageView.setImageBitmap(myBitmap);
		// 给ImageView设置大图地址，点击的时候用
		imageView.setTag(tagPath);
		imageView.setOnClickListener(picClickListener);
		Button button = (Button) picItem.findViewById(R.id.buttonDel);
		button.setTag(picItem);
		button.setOnClickListener(picDeleteListener);
		pictureLayout.addView(picItem, tag_num);
	}

	/**
	 * Restores one draft picture. picName is the thumbnail path, decoded as is, and tag is the
	 * bare name, so the click tag rebuilds the full-size "<tag>.jpg" path.
	 */
	public void AddPic(String picName, String tag) {
		Bitmap bitmap = BitmapFactory.decodeFile(picName);
		int tag_num = pictureLayout.getChildCount();
		tag_num--;
		final FrameLayout picItem = (FrameLayout) inflater.inflate(
				R.layout.ugc_pic, null);
		picItem.setTag(tag);
		ImageView imageView = (ImageView) picItem.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(bitmap);
		imageView.setTag(draftDir + tag + ".jpg");
		imageView.setOnClickListener(picClickListener);
		Button button = (Button) picItem.findViewById(R.id.buttonDel);
		button.setTag(picItem);
		button.setOnClickListener(picDeleteListener);
		pictureLayout.addView(picItem, tag_num);
	}

	// 处理录音
	public void AddRecord(String recordName) {
		if (recordName == null || "".equals(recordName) == true) {
			return;
		}
		File file = new File(recordName);
		if (!file.exists()) {
			return;
		}
		int tag_num = recordLayout.getChildCount();

		FrameLayout recordItem = (FrameLayout) inflater.inflate(R.layout.ugc_record,
				null);
		recordItem.setTag(recordName);
		ImageView imageView = (ImageView) recordItem.findViewById(R.id.imageViewPic);
		imageView.setTag(recordName);
		imageView.setOnClickListener(recordClickListener);
		Button button = (Button) recordItem.findViewById(R.id.buttonDel);
		button.setTag(recordItem);
		button.setOnClickListener(recordDeleteListener);
		recordLayout.addView(recordItem, tag_num);
	}

	// 删除草稿信息
	public void delDraft() {
		UserSession.saveDraftPhone(this, "", cflag);
		UserSession.saveDraftContent(this, "", cflag);
		// 清草稿目录
		File dir = new File(draftDir);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	// 判断有没有草稿信息
	public boolean hasDraft() {
		phone = UserSession.getDraftPhone(this, cflag);
		if (phone != null && "".equals(phone) == false) {
			return true;
		}

		content = UserSession.getDraftContent(this, cflag);
		if (content != null && "".equals(content) == false) {
			return true;
		}

		// 判断草稿文件夹是否有内容
		File dir = new File(draftDir);
		if (!dir.exists()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files.length > 0) {
			return true;
		}

		return false;
	}

	// 恢复草稿信息
	public void initDraft() {
		phone = UserSession.getDraftPhone(this, cflag);
		phoneEdit.setText(phone);

		content = UserSession.getDraftContent(this, cflag);
		contentEdit.setText(content);

		// 判断草稿文件夹是否有内容
		File dir = new File(draftDir);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				String fileName = files[i].getName();
				String[] arrName = fileName.split("\\.");
				String name = arrName[0];
				String ext = arrName[1];
				if ("amr".equals(ext)) {
					AddRecord(draftDir + fileName);
				} else if ("jpg".equals(ext) && name.indexOf("s_") == 0) {
					AddPic(draftDir + fileName, name.substring(2, name.length()));
				}
			}
		}

	}

	/**
	 * A user id of 0 or more hides the phone input and shows the button to the user's own reports.
	 * Otherwise the phone field is shown, and onClick and saveDraft treat its visibility as "phone
	 * required".
	 */
	public void initView() {
		inflater = LayoutInflater.from(this);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setText(R.string.title_activity_myugc);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_againstswindle);

		phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		phoneEdit = (EditText) findViewById(R.id.editTextPhone);
		if (UserSession.getUserId(this) >= 0) {
			phoneLayout.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneEdit.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}
		contentEdit = (EditText) findViewById(R.id.editTextContent);
		recordLayout = (LinearLayout) findViewById(R.id.ll_record);
		pictureLayout = (LinearLayout) findViewById(R.id.ll_picture);
		recordButton = (ImageView) findViewById(R.id.imageViewRecord);
		recordButton.setOnClickListener(this);
		addPicButton = (ImageView) findViewById(R.id.imageViewAddPic);
		addPicButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
	}

	/**
	 * Request code 1 is the camera, 2 is the gallery and 3 is RecordActivity. The early return on
	 * cancel keeps the null data intent from being read below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == 1) {
			String fileName = null;
			try {
				fileName = ToastUtil.cameraPhotoPath;
				addPicFromPath(fileName);
				// The camera's file is removed once addPicFromPath has written its own copies into
				// draftDir.
				ToastUtil.deleteFile(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 2) {
			Uri uri = data.getData();
			String fileName = null;
			// 首先：使用uri获取路径
			fileName = getPathFromUri(uri);
			// 如果返回的地址为null，再用之前的方式获取
			if (fileName == null) {
				fileName = ToastUtil.queryPath(this, uri);
			}
			try {
				if (fileName != null) {
					addPicFromPath(fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 3) {
			Bundle b = data.getExtras();
			String recordName = b.getString("audioname");
			AddRecord(recordName);
		}
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		Animation shake;
		if (vId == R.id.buttonleft) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);

		} else if (vId == R.id.buttonright) {
			Intent intent = new Intent(this, MyUGCListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		} else if (vId == R.id.imageViewRecord) {
			int rl_num = recordLayout.getChildCount();
			// Six rows means six clips, because recordLayout holds only clip rows.
			if (rl_num >= 6) {
				ToastUtil.showToast(this, "报料语音最多上传6段！");
				return;
			}
			Intent intent = new Intent(this, RecordActivity.class);
			intent.putExtra("type", "against");
			startActivityForResult(intent, 3);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		} else if (vId == R.id.imageViewAddPic) {

			int pl_num = pictureLayout.getChildCount();
			// The count includes the trailing child, so 10 children means 9 pictures. At 9
			// pictures the button is blocked; at 8 one more is allowed.
			if (pl_num > 9) {
				ToastUtil.showToast(this, "报料图片最多上传9张！");
				return;
			}

			new AlertDialog.Builder(this)
					.setTitle("图片来源")
					.setItems(pickItems, new PickSourceListener(this)).show();

		} else if (vId == R.id.buttonSend) {

			// Checks the phone only for users who are not logged in, since the field is shown only
			// for them.
			if (phoneEdit.getVisibility() == View.VISIBLE) {
				phone = phoneEdit.getText().toString().trim();
				if ("".equals(phone) == true || phone == null
						|| ToastUtil.isMobile(phone) == false) {
					ToastUtil.showToastRes(this, R.string.entertakemobile);
					shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					sendButton.startAnimation(shake);
					return;
				}
			}

			content = contentEdit.getText().toString().trim();
			int rl_num = recordLayout.getChildCount();
			int pl_num = pictureLayout.getChildCount();
			pl_num--;
			// Requires at least one of text, a voice clip or a picture before uploading.
			if (("".equals(content) || content == null) && rl_num == 0
					&& pl_num == 0) {
				ToastUtil.showToastRes(this, R.string.enterugccontent);
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				sendButton.startAnimation(shake);
				return;
			}

			new UploadTask().execute();

		}
	}

	/**
	 * initView must run before NewsLoadTask, whose onPostExecute uses inflater and contentLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_againstswindle);

		cflag = UserSession.getCflag(this);
		draftDir = ToastUtil.rootPath + "/against/" + cflag + "/";
		ToastUtil.createDir(ToastUtil.rootPath + ToastUtil.subDirName + "/" + cflag);
		initView();
		new NewsLoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cleanUp();
	}

	/**
	 * Saves only the two text fields; media files are already in draftDir from the moment they
	 * were added.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (!submitted) {
			saveDraft();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (firstResume) {
			if (hasDraft()) {
				showDraftDialog();
			}
		}
		firstResume = false;
	}

	// 保存草稿信息
	public void saveDraft() {
		if (phoneEdit.getVisibility() == View.VISIBLE) {
			phone = phoneEdit.getText().toString().trim();
			if (phone != null) {
				UserSession.saveDraftPhone(this, phone, cflag);
			}
		}

		content = contentEdit.getText().toString().trim();
		if (content != null) {
			UserSession.saveDraftContent(this, content, cflag);
		}

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose "yes" (restore) or "no" (delete).
	 */
	public void showDraftDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("是否继续上次反诈骗报料？");
		dialog.setPositiveButton("是", new AgainstSwindleInitDraftListener(this));
		dialog.setNegativeButton("否", new AgainstSwindleDelDraftListener(this));
		draftDialog = dialog.create();
		draftDialog.show();
		draftDialog.setCancelable(false);
	}

	/**
	 * onPreExecute shows the loading dialog and creates the response object that doInBackground
	 * fills from JSON. The rows are built on the UI thread in onPostExecute.
	 */
	private class NewsLoadTask extends AsyncTask<Void, Void, Void> {
		Dialog loadingDialog = null;

		@Override
		protected Void doInBackground(Void... voids) {
			String host = "http://shake.example/plugin.php?id=cutv_shake:api_get_anti_fraud_news";
			String postParams = "&source=yaoyiyao&page=1&cflag="
					+ UserSession.getCflag(AgainstSwindleActivity.this);
			String scontent = WapiUtil.postQuery(host, postParams);
			WapiUtil.jsonToObject(againstResponse, scontent);
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (againstResponse != null
					&& "ok".equals(againstResponse.status) == true) {
				if (againstResponse.data != null && againstResponse.data.length > 0) {
					View layout;
					View btnView;
					int num = againstResponse.data.length;
					int i;
					for (i = 0; i < num; i++) {
						layout = inflater.inflate(
								R.layout.againstsindle_btn, null);
						// Only the last row shows the second divider.
						if (i == num - 1) {
							layout.findViewById(R.id.imageViewDivider2)
									.setVisibility(View.VISIBLE);
						}
						btnView = (TextView) layout
								.findViewById(R.id.textViewInfo);
						((TextView) btnView).setText(againstResponse.data[i].title);
						// The view id is the array index, which lets newsItemListener find data[i]
						// for the clicked row.
						layout.setId(i);
						layout.setOnClickListener(newsItemListener);
						contentLayout.addView(layout);
					}

				}
			} else if (againstResponse != null
					&& "no".equals(againstResponse.status) == true) {
				ToastUtil.showToast(AgainstSwindleActivity.this,
						againstResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialogs.create(AgainstSwindleActivity.this);
			loadingDialog.show();
			againstResponse = new AgainstSwindleResponse();
		}
	}

	/**
	 * Posts one multipart request with 3-minute connect and read timeouts. Part "q" holds the
	 * encrypted parameters; "content" is added when the text is non-empty, then
	 * "record0".."recordN" and "pic0".."picN".
	 */
	class UploadTask extends AsyncTask<String, Integer, String> {

		ProgressDialog progressDialog;

		long contentLength;

		/**
		 * Bridges to publishProgress, so onProgressUpdate and updateProgress move the dialog's bar
		 * on the UI thread.
		 */
		void progress(int percent) {
			publishProgress(percent);
		}

		protected String doInBackground(String... post) {
			String host = "http://shake.example/plugin.php?id=cutv_shake:api_get_anti_fraud_post";
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 3 * 60 * 1000);
			HttpPost httpPost = new HttpPost(host);
			String result = null;
			try {
				ProgressEntity entity = new ProgressEntity(
						new AgainstSwindleUploadProgressListener(this));

				phone = phoneEdit.getText().toString().trim();
				content = contentEdit.getText().toString().trim();

				int rl_num = recordLayout.getChildCount();
				int pl_num = pictureLayout.getChildCount();
				pl_num--;

				// A plain query string of source, cflag and the current time, followed by the
				// username when logged in, or else the phone when it is non-empty.
				String params = "source=yaoyiyao&cflag="
						+ UserSession.getCflag(AgainstSwindleActivity.this)
						+ "&time_str="
						+ Long.toString(System.currentTimeMillis());
				if (UserSession.getUserId(AgainstSwindleActivity.this) >= 0) {
					params += "&username="
							+ UserSession.getUserName(AgainstSwindleActivity.this);
				} else {
					if (phone != null && "".equals(phone) == false) {
						params += "&tel=" + phone;
					}
				}
				// The whole parameter string is encrypted and travels only inside the "q" part.
				Encryptor encryptor = new Encryptor("YOUR_ENCRYPTION_KEY");
				String encryptedParams = encryptor.encrypt(params);
				entity.addPart("q", new StringBody(encryptedParams,
						Charset.forName("UTF-8")));
				if (content != null && "".equals(content) == false) {
					entity.addPart("content", new StringBody(content,
							Charset.forName("UTF-8")));
				}
				FrameLayout vg;
				String temp;
				// 录音
				if (rl_num > 0) {
					for (int i = 0; i < rl_num; i++) {
						vg = (FrameLayout) recordLayout.getChildAt(i);
						temp = (String) vg.getTag();
						entity.addPart("record" + i, new FileBody(
								new File(temp)));
					}

				}
				// 上传图片
				if (pl_num > 0) {
					for (int i = 0; i < pl_num; i++) {
						vg = (FrameLayout) pictureLayout.getChildAt(i);
						temp = (String) vg.getTag();
						// The row tag is the bare millisecond name; tag "123" maps to draftDir +
						// "123.jpg", the compressed full-size copy rather than the thumbnail.
						temp = draftDir + temp + ".jpg";
						entity.addPart("pic" + i,
								new FileBody(new File(temp)));
					}
				}
				contentLength = entity.getContentLength();
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any other status leaves result null and uploadResponse unfilled, and
				// showUploadResult turns that into the network-failure toast.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					result = EntityUtils.toString(response.getEntity(), "utf-8");
					WapiUtil.jsonToObject(uploadResponse, result);
					Log.i("AgainstSwindleActivity", "postParam回复--scontent == "
							+ result);
				} else {
					Log.i("AgainstSwindleActivity", "服务器返回错误码："
							+ response.getStatusLine().getStatusCode());
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * On "ok" it sets submitted before finish() so that onPause skips saveDraft, then wipes
		 * the draft. On failure, a null result shows a network message and otherwise the server's
		 * message is shown.
		 */
		protected void showUploadResult(String result) {
			progressDialog.dismiss();
			if (uploadResponse != null
					&& "ok".equals(uploadResponse.status) == true) {
				ToastUtil.showToast(AgainstSwindleActivity.this, uploadResponse.message);
				submitted = true;
				delDraft();
				finish();
			} else if (uploadResponse != null) {
				ToastUtil.showToast(AgainstSwindleActivity.this, result == null ? "报料上传失败，请检查网络后重试" : uploadResponse.message);
			}
		}

		protected void updateProgress(Integer... args) {
			progressDialog.setProgress(args[0]);
		}

		@Override
		protected void onPreExecute() {
			// Back cannot dismiss the dialog; only its cancel button, handled by
			// UploadCancelClickListener, can.
			progressDialog = new ProgressDialog(AgainstSwindleActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("报料上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new UploadCancelClickListener(this));
			progressDialog.show();

			// A fresh object for each upload keeps an earlier attempt's status from being read as
			// this one's.
			uploadResponse = new UploadUGCResponse();

		}

		@Override
		protected void onPostExecute(String result) {
			showUploadResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... args) {
			updateProgress(args);
		}
	}
}
