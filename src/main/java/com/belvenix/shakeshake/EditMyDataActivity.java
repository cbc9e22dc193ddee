/*
 * Lets the signed-in user view and edit a profile and replace the avatar. onCreate runs
 * SaveProfileTask with "get" to fill the form. The save button copies the form into fields and
 * runs the task with "update", which on success stores the nickname, toasts and closes the screen.
 * Avatar changes go from the source dialog, through a camera or gallery result, to the system crop
 * intent; the cropped bitmap is saved to a file and UploadAvatarTask sends it as a multipart
 * upload with a progress dialog. Shared state lives in static ToastUtil fields: image paths and
 * avatarChanged, which this screen sets to true after a successful upload.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.ItemPickerPopup;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MyDataResponse;
import com.belvenix.response.UserHeadResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ProgressEntity;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.File;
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

public class EditMyDataActivity extends SwipeBackActivity implements View.OnClickListener {
	
	Button leftButton;
	TextView titleView;
	Button saveButton;
	/**
	 * Replaced at the start of each SaveProfileTask and read in that task's onPostExecute.
	 */
	MyDataResponse response;
	RelativeLayout changePasswordLayout;
	CircleImageView avatarView;
	UserHeadResponse userHeadResponse;
	TextView sexView,bloodView,placeView,heightView,weightView;
	EditText nameEdit,realNameEdit,hobbyEdit,signEdit;
	private ImageLoader imageLoader;
	/**
	 * Hold the form values read in onClick for the save button, which SaveProfileTask reads when
	 * it builds the "update" query.
	 */
	String nickname,place,birthday,oneWord,interest,realName,height,bloodType,weight;
	/**
	 * Sex code sent to the server: 0 for empty, and 1 or 2 for the two labels used in the sex
	 * view.
	 */
	int sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editmydata);
		initView();
		new SaveProfileTask().execute("get");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}
	
	public void initView() {
		// Reset on every open, so avatarChanged is true only if an upload succeeded during this
		// visit.
		ToastUtil.avatarChanged = false;
		imageLoader = new ImageLoader();
		leftButton = (Button)findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		saveButton = (Button)findViewById(R.id.buttonright);
		saveButton.setBackgroundResource(R.drawable.complete_btn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_editmydata);
		changePasswordLayout = (RelativeLayout)findViewById(R.id.rl_changePWD);
		changePasswordLayout.setOnClickListener(this);
		avatarView = (CircleImageView)findViewById(R.id.imageViewUserHead);
		avatarView.setOnClickListener(this);
		String avatar = UserSession.getAvatar(this);
		// An empty stored avatar skips loading, and the layout's default image stays.
		if(!"".equals(avatar)){
			imageLoader.displayImageWithFlag(avatar, avatarView, false);
		}
		sexView = (TextView)findViewById(R.id.textViewSex);
		sexView.setOnClickListener(this);
		bloodView = (TextView)findViewById(R.id.textViewBlood);
		bloodView.setOnClickListener(this);
		placeView = (TextView)findViewById(R.id.textViewPlace);
		placeView.setOnClickListener(this);
		heightView = (TextView)findViewById(R.id.textViewHeight);
		heightView.setOnClickListener(this);
		weightView = (TextView)findViewById(R.id.textViewWeight);
		weightView.setOnClickListener(this);
		nameEdit = (EditText)findViewById(R.id.editTextName);
		realNameEdit = (EditText)findViewById(R.id.editTextTrueName);
		hobbyEdit = (EditText)findViewById(R.id.editTextHobby);
		signEdit = (EditText)findViewById(R.id.editTextSign);
	}
	
	/**
	 * Nothing happens if the path does not exist, so a missing camera or gallery file quietly ends
	 * the avatar flow.
	 */
	private void startCrop(String path){
		File file = new File(path);
		if(file.exists()){
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// Asks for a square 200 by 200 crop, returned as a bitmap in the result extras under
			// "data" because return-data is true; handleCropResult reads that key.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);	
			// Request code 5 routes the crop result to handleCropResult in onActivityResult.
			startActivityForResult(intent, 5);
		}
	}
	
	// request codes: 1 camera, 2 gallery, 5 crop
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// The camera result carries no path, so the crop starts from the path stored in
			// ToastUtil.cameraImagePath.
			if (requestCode == 1) {
				startCrop(ToastUtil.cameraImagePath);
			}
			if (requestCode == 2) {
				Uri originalUri = data.getData();
				String path = ToastUtil.queryImagePath(this, originalUri);
				// When queryImagePath cannot resolve the gallery URI to a path, getPathFromUri is
				// tried instead.
				startCrop(path == null ? ToastUtil.getPathFromUri(this, originalUri) : path);
			}
			
            if (requestCode == 5 && data != null) {
                handleCropResult(data);
            }
		}
	}
	
	 private void handleCropResult(Intent data) {
			Bundle extras = data.getExtras();
			if(extras != null){
				// The old avatar file is deleted before the new bitmap is saved.
				File file = new File(ToastUtil.avatarImagePath);
				if(file.exists()){
					file.delete();
				}
				Bitmap photo = extras.getParcelable("data");
				// saveBitmap is called before the null check on photo below.
				ToastUtil.saveBitmap(photo, ToastUtil.rootPath + "/" + ToastUtil.appDirName, "userhead.jpg");
				if(photo != null){
					// The bitmap is recycled once it is written to disk, and the upload then reads
					// the file rather than the bitmap.
					photo.recycle();
					new UploadAvatarTask().execute();
				}
				// The temporary camera picture is removed after cropping, whether or not the crop
				// returned a bitmap.
				if(new File(ToastUtil.cameraImagePath).exists()){
					ToastUtil.deleteFile(ToastUtil.cameraImagePath);
				}
			}
	 }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if(id == R.id.rl_changePWD){
			Intent intent = new Intent(this,ChangePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}else if(id == R.id.buttonright){
			nickname = nameEdit.getText().toString().trim();
			String sexFromView = sexView.getText().toString();
			// Any sex text other than empty or the two labels leaves sex at its previous value.
			if("".equals(sexFromView)){
				sex = 0;
			}else if("男".equals(sexFromView)){
				sex = 1;
			}else if("女".equals(sexFromView)){
				sex = 2;
			}
			place = placeView.getText().toString();
			// Birthday has no field on this form, so an empty value is always sent.
			birthday = "";
			oneWord = signEdit.getText().toString().trim();
			interest = hobbyEdit.getText().toString().trim();
			realName = realNameEdit.getText().toString().trim();
			height = heightView.getText().toString();
			bloodType = bloodView.getText().toString();
			weight = weightView.getText().toString();
			new SaveProfileTask().execute("update");
		}else if(id == R.id.imageViewUserHead){
			// The avatar flow is offered only when the app's storage folder exists; otherwise a
			// toast asks the user to check the SD card.
			File cropFile = new File(ToastUtil.rootPath + "/" + ToastUtil.appDirName);
			if(!cropFile.exists()){
				ToastUtil.showToast(this, "请检查SD卡是否已插入！");
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The three-item dialog is handled by AvatarSourceDialogListener.
				builder.setTitle("修改头像").setItems(new String[] { "手机拍照", "手机相册", "取消" }, new AvatarSourceDialogListener(this)).show();
			}
		// picker types: 1 sex, 2 blood type, 3 place, 4 height, 5 weight
		}else if(id == R.id.textViewSex){
			new ItemPickerPopup(this, v, 1).showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		}else if(id == R.id.textViewBlood){
			new ItemPickerPopup(this, v, 2).showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		}else if(id == R.id.textViewPlace){
			new ItemPickerPopup(this, v, 3).showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		}else if(id == R.id.textViewHeight){
			new ItemPickerPopup(this, v, 4).showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		}else if(id == R.id.textViewWeight){
			new ItemPickerPopup(this, v, 5).showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		}
	}
	
	private class SaveProfileTask extends AsyncTask<Object, Void, Void>{
		
		String action;
		
		Dialog progressDialog;
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(EditMyDataActivity.this);
			progressDialog.show();
			response = new MyDataResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// action is stored in a field so that onPostExecute, which runs after doInBackground,
			// can tell a load from a save.
			action = (String)params[0];
			StringBuilder url = new StringBuilder("http://yao.shakeapp.example/plugin.php?id=cutv_shake:api_get_userprofile");
			StringBuilder sb = new StringBuilder();
			sb.append("&source=yaoyiyao");
			sb.append("&cflag=" + UserSession.getCflag(EditMyDataActivity.this));
			sb.append("&uid=" + UserSession.getUid(EditMyDataActivity.this));
			sb.append("&action=" + action);
			// Only "update" sends profile fields; nickname, oneword, interest and realname pass
			// through encodeParam, while the values from the picker views are appended as they
			// are.
			if(!"get".equals(action)){
				sb.append("&nickname=" + WapiUtil.encodeParam(nickname));
				sb.append("&sex=" + sex);
				sb.append("&place=" + place);
				sb.append("&birthday=" + birthday);
				sb.append("&oneword=" + WapiUtil.encodeParam(oneWord));
				sb.append("&interest=" + WapiUtil.encodeParam(interest));
				sb.append("&realname=" + WapiUtil.encodeParam(realName));
				sb.append("&height=" + height);
				sb.append("&blood_type=" + bloodType);
				sb.append("&weight=" + weight);
			}
			String result = WapiUtil.postQuery(url.toString(), sb.toString());
			WapiUtil.jsonToObject(response, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The loading dialog is closed first, whatever the reply.
			progressDialog.dismiss();
			if(response != null && "ok".equals(response.status)){
				if("get".equals(action)){
					if(response.data != null){
						// Reverses the codes from onClick: 1 and 2 pick a label, and any other
						// value clears the field.
						if(response.data.sex == 1){
							sexView.setText("男");
						}else if(response.data.sex == 2){
							sexView.setText("女");
						}else{
							sexView.setText("");
						}
						bloodView.setText(response.data.blood_type);
						placeView.setText(response.data.place);
						heightView.setText(response.data.height);
						weightView.setText(response.data.weight);
						nameEdit.setText(response.data.nickname);
						realNameEdit.setText(response.data.realname);
						hobbyEdit.setText(response.data.interest);
						signEdit.setText(response.data.oneword);
					}
				}else{
					// An empty nickname skips the session update and leaves the result unset, yet
					// the screen still closes after the toast.
					if(nickname != null && !"".equals(nickname)){
						UserSession.setNickname(EditMyDataActivity.this, nickname);
						EditMyDataActivity.this.setResult(RESULT_OK);
					}
					ToastUtil.showToast(EditMyDataActivity.this, response.message);
					finish();
					EditMyDataActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}else if(response != null && "no".equals(response.status)){
				ToastUtil.showToast(EditMyDataActivity.this, response.message);
			}
		}
		
	}
	
	class UploadAvatarTask extends AsyncTask<String, Integer, String> {
		
		ProgressDialog progressDialog;
		long contentLength;
		
		/**
		 * UploadAvatarTask is built only in this activity, from handleCropResult.
		 */
		private UploadAvatarTask() {}

		/**
		 * Called by AvatarUploadProgressListener during the upload, and publishProgress passes the
		 * value to onProgressUpdate on the UI thread.
		 */
		void progress(int percent) {
			publishProgress(percent);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(EditMyDataActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("头像上传中...");
			// The dialog cannot be dismissed with the back key, so its cancel button, handled by
			// AvatarUploadCancelListener, is the way out.
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new AvatarUploadCancelListener(this));
			progressDialog.show();
			userHeadResponse = new UserHeadResponse();
		}

		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connect and read timeouts are both 180 * 1000 = 180000 ms, that is three minutes.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180 * 1000);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180 * 1000);
			HttpPost post = new HttpPost("http://yao.shakeapp.example/plugin.php?id=cutv_shake:api_get_avatar_upload");
			try {
				ProgressEntity multpartEntity = new ProgressEntity(new AvatarUploadProgressListener(this));
				StringBuilder sb = new StringBuilder();
				sb.append("&source=yaoyiyao");
				sb.append("&cflag=" + UserSession.getCflag(EditMyDataActivity.this));
				sb.append("&time_str=" + Long.toString(System.currentTimeMillis()));
				sb.append("&uid=" + UserSession.getUid(EditMyDataActivity.this));
				Encryptor encryptor = new Encryptor("YOUR_ENCRYPTION_KEY");
				String postParams = sb.toString();
				// The query string is encrypted with Encryptor and sent as the text part "q" next
				// to the image part "pic".
				postParams = encryptor.encrypt(postParams);
				multpartEntity.addPart("q", new StringBody(postParams, Charset.forName("UTF-8")));
				multpartEntity.addPart("pic", new FileBody(new File(ToastUtil.avatarImagePath)));
				// Read after both parts are added, so it covers the whole multipart body.
				contentLength = multpartEntity.getContentLength();
				post.setEntity(multpartEntity);
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// On any status other than 200 only a log line is written, so userHeadResponse
				// keeps no status and onPostExecute just closes the dialog.
				if (statusCode == HttpStatus.SC_OK) {
					scontent = EntityUtils.toString(response.getEntity(), "utf-8");
					WapiUtil.jsonToObject(userHeadResponse, scontent);
					Log.i("EditMyDataActivity","postParam回复--scontent == " + scontent);
				} else {
					Log.i("EditMyDataActivity", "服务器返回错误码：" + response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				// Any failure in building or sending the request ends here, and null is returned.
				e.printStackTrace();
			}
			return scontent;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(userHeadResponse != null && "ok".equals(userHeadResponse.status)){
				ToastUtil.showToast(EditMyDataActivity.this, userHeadResponse.message);
				// The local file is shown at once, and then imageLoader loads the server's avatar
				// URL into the same view.
				Bitmap bitmap = BitmapFactory.decodeFile(ToastUtil.avatarImagePath);
				avatarView.setImageBitmap(bitmap);
				imageLoader.displayImageWithFlag(userHeadResponse.data.avatar, avatarView, false);
				UserSession.setAvatar(EditMyDataActivity.this, userHeadResponse.data.avatar);
				// Records the change in a static flag so that other code can tell the avatar was
				// replaced.
				ToastUtil.avatarChanged = true;
			}else if(userHeadResponse != null && "no".equals(userHeadResponse.status)){
				ToastUtil.showToast(EditMyDataActivity.this, userHeadResponse.message);
			}
		}

		@Override
	    protected void onProgressUpdate(Integer... progress) {  
			// Sets the horizontal bar to the value passed to progress.
			progressDialog.setProgress(progress[0]);
	    }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
