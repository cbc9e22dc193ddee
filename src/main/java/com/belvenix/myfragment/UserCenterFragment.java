/*
 * Drives the user-center screen: onCreateView inflates the layout, initViews binds the title
 * buttons and every row to onClick, and a UserInfoTask refreshes avatar, score, sign-in state and
 * nickname from the server. onClick opens other activities, logs out, or starts a background task:
 * sign-in, invite-code sharing, or (after the camera or gallery and crop results arrive in
 * onActivityResult) the avatar upload. Sign-in state lives in both the signedToday field and the
 * static WapiUtil.currentIndex (-1 hidden, 0 not signed, 1 signed), and the tasks and logout keep
 * the two in step. Cached profile values are read and written through UserSession.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.mobstat.StatService;
import com.c.a.a_2;
import com.belvenix.callback.LogoutListener;
import com.belvenix.crypto.Encryptor;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.mywidgets.ToastPopup;
import com.belvenix.response.InviteFriendResponse;
import com.belvenix.response.SignResponse;
import com.belvenix.response.UserHeadResponse;
import com.belvenix.response.UserInfoResponse;
import com.belvenix.shakeshake.AddressActivity;
import com.belvenix.shakeshake.EditMyDataActivity;
import com.belvenix.shakeshake.ExchangeRecordActivity;
import com.belvenix.shakeshake.InviteFriendActivity;
import com.belvenix.shakeshake.MyCouponRecordActivity;
import com.belvenix.shakeshake.MyFriendsActivity;
import com.belvenix.shakeshake.MyMessageActivity;
import com.belvenix.shakeshake.MyScoreRecordActivity;
import com.belvenix.util.ImageCacheHolder;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ProgressEntity;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;
import com.widget.x5web.me.R;

import java.io.File;
import java.nio.charset.Charset;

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

public class UserCenterFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity captured in initViews; every task and UserSession call uses it, so it is null
	 * until onCreateView has run.
	 */
	Activity activity ;
	
	Button leftButton;
	Button rightButton;
	TextView titleView;
	Button logoutButton;
	
	RelativeLayout exchangeRecordLayout;
	RelativeLayout addressLayout;
	TextView nameView;
	TextView scoreView;
	ProgressBar progressBar;
	CircleImageView userHeadView;
	
	RelativeLayout signLayout;
	TextView signTextView;
	ImageView signIconView;
	/**
	 * Mirrors WapiUtil.currentIndex == 1 for this instance; onClick skips SignInTask while it is
	 * true, so a tap after a successful sign-in sends no request.
	 */
	boolean signedToday = false;
	
	RelativeLayout inviteFriendLayout;
	RelativeLayout myFriendLayout;
	RelativeLayout scoreRecordLayout;
	RelativeLayout messageLayout;
	RelativeLayout couponRecordLayout;
	RelativeLayout myFileLayout;
	
	/**
	 * Filled by AvatarUploadTask: onPreExecute replaces it with a new instance, doInBackground
	 * parses the server reply into it and onPostExecute reads it, so each upload starts from a
	 * fresh object.
	 */
	UserHeadResponse userHeadResponse;

	ImageView settingView;
	
	/**
	 * Null when the no-argument constructor is used; the logout branch of onClick calls it.
	 */
	private LogoutListener logoutListener;
	
	ImageLoader imageLoader;
	private a_2 imageCache;
	/**
	 * Set in onClick just before InviteCodeTask starts; the task sends it as the imei parameter.
	 */
	private String imei;

	public UserCenterFragment() {
	}

	public UserCenterFragment(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	/**
	 * 处理截取照片
	 * 
	 * @param picdata
	 */

	private void handleCropResult(Intent picdata) {
		// The crop request asked for return-data, so the cropped bitmap comes back under the
		// "data" extra; with no extras nothing is saved, uploaded or deleted.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Any existing file at userHeadPath is removed before the new bitmap is saved.
			File file = new File(ToastUtil.userHeadPath);
			if (file.exists()) {
				file.delete();
			}
			ToastUtil.saveBitmap(
					photo, ToastUtil.sdCardPath + "/"
							+ ToastUtil.appDirName, "/userhead.jpg");
			
			// AvatarUploadTask reads the image from userHeadPath rather than from this bitmap, so
			// the bitmap is recycled before the task starts.
			if(photo!=null){
				photo.recycle();
				new AvatarUploadTask().execute();
			}
			
			// 删除拍照生成的图片
			File picfile = new File(ToastUtil.cameraPhotoPath);
			if (picfile.exists()) {
				ToastUtil.deleteFile(ToastUtil.cameraPhotoPath);
			}

		}

	}


	/**
	 * 照片裁剪方法
	 * 
	 * @param imagepath
	 */
	private void cropImage(String imagepath) {
		// Sends the image to the system crop action with request code 3, which onActivityResult
		// routes to handleCropResult; a path that does not exist starts nothing.
		File file = new File(imagepath);
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			// 宽高的比例

			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);

			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			// return-data makes the crop result carry the bitmap in the Intent extras, which is
			// where handleCropResult reads it.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		}

	}
	
	private void showShareDialog(String shareText,String iconUrl,boolean fromFile) {
		// The title is the invite text, while the text, title URL, link, site URL and image URL
		// all take the iconUrl argument, which InviteCodeTask passes as ToastUtil.shareUrl.
		// fromFile selects the icon.png saved by InviteCodeTask; otherwise a path built from a
		// resource is used.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(shareText);
		oks.setText(iconUrl);
		oks.setTitleUrl(iconUrl);
		if(fromFile){
			oks.setImagePath(ToastUtil.iconDirPath + "icon.png");
		}else{
			oks.setImagePath(getString(R.drawable.ic_launcher));
		}
		oks.setUrl(iconUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(iconUrl);
		oks.setImageUrl(iconUrl);
		oks.setShareContentCustomizeCallback(new ShareContentCallback());
		oks.show(getActivity());
		
	}
	
	/**
	 * Called by ShareSDK for the chosen platform before sending; for Sina Weibo it replaces the
	 * text with the share_content_short string, and other platforms keep the values set in
	 * showShareDialog.
	 */
	private class ShareContentCallback implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if(SinaWeibo.NAME.equals(platform.getName())) {
				Context context = platform.getContext();
				String text = context.getString(com.belvenix.shakeshakehz.R.string.share_content_short);
				paramsToShare.setText(text);
			}
			
		}
	}

	public void initViews(View rootView) {
		
		// Must run before any task finishes, since their onPostExecute methods write to the views
		// and fields assigned here; onCreateView calls it before starting UserInfoTask.
		activity = getActivity();
		imageLoader = new ImageLoader();

		// 标题栏按钮
		leftButton = (Button) rootView.findViewById(com.belvenix.shakeshakehz.R.id.buttonleft);
		// The left title button is hidden and its branch in onClick is empty; the right one starts
		// the invite-code share.
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		
		rightButton = (Button) rootView.findViewById(com.belvenix.shakeshakehz.R.id.buttonright);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		titleView = (TextView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.textviewtitle);
		titleView.setText(com.belvenix.shakeshakehz.R.string.title_activity_user_center);
		
		imageCache = ImageCacheHolder.getCache(activity);
		
		logoutButton = (Button) rootView.findViewById(com.belvenix.shakeshakehz.R.id.buttonLoginOut);
		logoutButton.setOnClickListener(this);
		
		// Logout is hidden only when logout is disallowed and both singleSignOn and hostLogin are
		// set; any other combination keeps the button.
		if (!ToastUtil.allowLogout && ToastUtil.singleSignOn && ToastUtil.hostLogin) {
			logoutButton.setVisibility(View.GONE);
		} 
		exchangeRecordLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_ExchangeRecord);
		exchangeRecordLayout.setOnClickListener(this);
		
		addressLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyAddress);
		addressLayout.setOnClickListener(this);
		
		messageLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyMessage);
		messageLayout.setOnClickListener(this);
		
		nameView = (TextView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.textViewName);
		// A non-empty nickname wins; otherwise the login user name is shown, e.g. nickname "" and
		// user name "abc" displays "abc".
		if(!"".equals(UserSession.getNickname(activity))){
			nameView.setText(UserSession.getNickname(activity));
		}else{
			nameView.setText(UserSession.getUserName(activity));
		}
		
		scoreView = (TextView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.textViewScore);
		progressBar = (ProgressBar) rootView.findViewById(com.belvenix.shakeshakehz.R.id.progressbar);
		userHeadView = (CircleImageView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.imageViewUserHead);
		
		signIconView = (ImageView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.imageViewSignIcon);
		signTextView = (TextView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.textViewSign);
		
		signLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_sign);
		signLayout.setOnClickListener(this);
		
		// The initial sign-in row comes from the static WapiUtil.currentIndex left by an earlier
		// load: -1 hides the row, 0 shows the unsigned icon and text, 1 the signed ones, and other
		// values leave the layout defaults. UserInfoTask later overwrites this with the server
		// value.
		if(WapiUtil.currentIndex==-1){
			signLayout.setVisibility(View.INVISIBLE);
		}else if(WapiUtil.currentIndex==0){
			signedToday = false;
			signLayout.setBackgroundResource(com.belvenix.shakeshakehz.R.drawable.uc_item_btn);
			signIconView.setImageResource(com.belvenix.shakeshakehz.R.drawable.signicon);
			signTextView.setText("签到");
			signLayout.setVisibility(View.VISIBLE);
		}else if(WapiUtil.currentIndex==1){
			signedToday = true;
			signLayout.setBackgroundResource(com.belvenix.shakeshakehz.R.drawable.uc_item_btn);
			signIconView.setImageResource(com.belvenix.shakeshakehz.R.drawable.signedicon);
			signTextView.setText("已签到");
			signLayout.setVisibility(View.VISIBLE);
		}
		
		inviteFriendLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_InviteFriend);
		inviteFriendLayout.setOnClickListener(this);
		
		myFriendLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyFriend);
		myFriendLayout.setOnClickListener(this);
		
		scoreRecordLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyScoreRecord);
		scoreRecordLayout.setOnClickListener(this);
		
		couponRecordLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyCouponRecord);
		couponRecordLayout.setOnClickListener(this);
		
		myFileLayout = (RelativeLayout) rootView.findViewById(com.belvenix.shakeshakehz.R.id.rl_MyFile);
		myFileLayout.setOnClickListener(this);
		
		userHeadView.setOnClickListener(this);
		
		// An empty cached avatar leaves the layout's default image; UserInfoTask may still load
		// one later.
		String userHead = UserSession.getAvatar(activity);
		if(!"".equals(userHead)){
			Log.i("UserCenterFragment","userHead--" + userHead);
			imageLoader.displayImageWithFlag(userHead, userHeadView,false);
		}
		
		settingView = (ImageView) rootView.findViewById(com.belvenix.shakeshakehz.R.id.imageViewSetting);
		settingView.setOnClickListener(this);
		
	}

	/**
	 * 意图跳转返回后结果处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code. Codes 1 and 2 lead to cropImage,
		// whose result returns as code 3, so the chain is capture or pick, then crop, then
		// handleCropResult and upload; code 4 returns from EditMyDataActivity.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 1) {
				cropImage(ToastUtil.cameraPhotoPath);
			}
			if (requestCode == 2) {
				// Gallery result: the Uri is turned into a file path by getPathFromUri, falling
				// back to queryPathFromUri when that gives null, because cropImage works on a file
				// path.
				Uri uri = data.getData();

				String path = ToastUtil.getPathFromUri(getActivity(), uri);
				if (path == null) {
					path = ToastUtil.queryPathFromUri(activity, uri);

				}
				cropImage(path);
			}
			if (requestCode == 3 && data != null) {
				handleCropResult(data);
			}
			
			// Only RESULT_OK from the profile editor refreshes the name, using the nickname stored
			// in UserSession.
			if(requestCode == 4 && resultCode==Activity.RESULT_OK){
				nameView.setText(UserSession.getNickname(activity));
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.belvenix.shakeshakehz.R.id.buttonleft) {
			// 左侧按钮不响应点击
		} else if (id == com.belvenix.shakeshakehz.R.id.buttonLoginOut) {
			// Clears the shared sign-in state and the cached uid (set to -1), avatar and nickname
			// before notifying the listener; the host must be a FrameActivity, which then returns
			// to its home page.
			WapiUtil.currentIndex = -1;
			UserSession.setUid(activity,-1);
			UserSession.setAvatar(activity,"");
			UserSession.setNickname(activity,"");
			
			logoutListener.onLogout();
			((FrameActivity) activity).backHomePage();
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_ExchangeRecord) {
			startActivity(new Intent(activity,ExchangeRecordActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyAddress) {
			startActivity(new Intent(activity,AddressActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.imageViewUserHead) {
			// The avatar dialog is offered only when the app directory on external storage exists,
			// since handleCropResult saves the head image there; otherwise a toast asks to check
			// the SD card.
			if(!(new File(ToastUtil.sdCardPath+"/"+ToastUtil.appDirName).exists())){
				ToastUtil.showToast(activity, "请检查SD卡是否已插入！");
			}else{
				// The three items are handled by AvatarSourceListener, which receives this
				// fragment.
				new AlertDialog.Builder(activity)
				.setTitle("修改头像")
				.setItems(new String[]{"手机拍照","手机相册","取消"}, new AvatarSourceListener(this))
				.show();
			}
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_sign) {
			if(!signedToday){
				new SignInTask().execute();
			}
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_InviteFriend) {
			startActivity(new Intent(activity,InviteFriendActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyFriend) {
			startActivity(new Intent(activity,MyFriendsActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyScoreRecord) {
			startActivity(new Intent(activity,MyScoreRecordActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyMessage) {
			startActivity(new Intent(activity,MyMessageActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyCouponRecord) {
			startActivity(new Intent(activity,MyCouponRecordActivity.class));
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.imageViewSetting) {
			// 设置按钮不响应点击
		} else if (id == com.belvenix.shakeshakehz.R.id.rl_MyFile) {
			Intent intent = new Intent(activity,EditMyDataActivity.class);
			// Request code 4 lets onActivityResult refresh the name when the editor returns
			// RESULT_OK.
			startActivityForResult(intent,4);
			activity.overridePendingTransition(com.belvenix.shakeshakehz.R.anim.push_right_in,com.belvenix.shakeshakehz.R.anim.push_left_out);
			
		} else if (id == com.belvenix.shakeshakehz.R.id.buttonright) {
			// A null or empty IMEI shows an error toast and no request is made.
			imei = UserSession.getImei(activity);
			if(imei==null || "".equals(imei)){
				ToastUtil.showToast(activity, "获取手机IMEI号异常！");
			}else{
				new InviteCodeTask().execute();
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Views are bound first and the profile refresh starts afterwards, so UserInfoTask's
		// onPostExecute finds its views assigned.
		View rootView = inflater.inflate(com.belvenix.shakeshakehz.R.layout.fragment_user_center_v1, container, false);
		initViews(rootView);
		new UserInfoTask().execute();
		return rootView;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastUtil.releaseResources();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports this fragment's pause to the statistics service; onResume reports the matching
		// resume.
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// avatarChanged is a shared static flag; it is cleared before reloading so the avatar is
		// redrawn once per change. The imageLoader check skips the reload when initViews has not
		// run.
		if(ToastUtil.avatarChanged){
			ToastUtil.avatarChanged = false;
			String userHead = UserSession.getAvatar(activity);
			if(!"".equals(userHead) && imageLoader!=null){
				imageLoader.displayImageWithFlag(userHead, userHeadView,false);
			}
		}
		StatService.onResume(this);
	}
	
		/**
	 * 获取用户信息
	 */
	private class UserInfoTask extends AsyncTask<Object,Object,Void> {
		
		UserInfoResponse response;
		@Override
		protected Void doInBackground(Object... params) {
			response = new UserInfoResponse();
			StringBuilder postParam = new StringBuilder();
			String url = "http://api.example/plugin.php?id=cutv_shake:user_info";
			// Form-encoded body, e.g. uid=42&source=yaoyiyao&cflag=<cflag>&time_str=<current
			// millis>, with the uid read from UserSession.
			postParam.append("uid=").append(Integer.toString(UserSession.getUid(activity)))
			.append("&source=yaoyiyao&cflag=")
			.append(UserSession.getCflag(activity))
			.append("&time_str=")
			.append(Long.toString(System.currentTimeMillis()));
			String content = WapiUtil.postQuery(url, postParam.toString());
			// The reply is parsed into response in place; onPostExecute requires status "ok" and
			// non-null data before touching any field.
			WapiUtil.jsonToObject(response, content);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(response!=null&&"ok".equals(response.status)&&response.data!=null){
				// The avatar is redrawn only when the server URL differs from the cached one; an
				// empty server URL falls back to the default head image, and the new value is
				// cached either way.
				if(!(response.data.avator.equals(UserSession.getAvatar(activity)))){
					UserSession.setAvatar(activity,response.data.avator);
					if(!"".equals(response.data.avator)){
						imageLoader.displayImageWithFlag(response.data.avator, userHeadView,false);
					}else{
						userHeadView.setImageResource(com.belvenix.shakeshakehz.R.drawable.user_default_head);
					}
				}
				// The score replaces the progress bar once data arrives.
				progressBar.setVisibility(View.INVISIBLE);
				scoreView.setText(response.data.credits);
				scoreView.setVisibility(View.VISIBLE);
				
				// issign "0" means not signed; any other value, including null, is treated as
				// signed. Both the static currentIndex and signedToday are set so onClick and
				// later loads agree.
				if("0".equals(response.data.issign)){
					WapiUtil.currentIndex = 0;
					signedToday = false;
					
					signLayout.setBackgroundResource(com.belvenix.shakeshakehz.R.drawable.uc_item_btn);
					signIconView.setImageResource(com.belvenix.shakeshakehz.R.drawable.signicon);
					signTextView.setText("签到");
				}else{
					WapiUtil.currentIndex = 1;
					
					signedToday = true;
					signLayout.setBackgroundResource(com.belvenix.shakeshakehz.R.drawable.uc_item_btn);
					signIconView.setImageResource(com.belvenix.shakeshakehz.R.drawable.signedicon);
					signTextView.setText("已签到");
				}
				signLayout.setVisibility(View.VISIBLE);
				
				// A null or empty nickname leaves the displayed name and the cached nickname
				// unchanged.
				if(response.data.nickname!=null&&!"".equals(response.data.nickname)){
					nameView.setText(response.data.nickname);
					UserSession.setNickname(activity,response.data.nickname);
				}
			}
		}
	}
	
	/**
	 * Uploads the saved head image as multipart form data behind a progress dialog;
	 * handleCropResult starts it after the file is written, and results land in the outer
	 * userHeadResponse field.
	 */
	class AvatarUploadTask extends AsyncTask<String,Integer,String> {

		ProgressDialog progressDialog;
		long contentLength;
		final UserCenterFragment owner = UserCenterFragment.this;

		/**
		 * publishProgress is protected in AsyncTask, so this wrapper lets other classes in the
		 * package report percentages, which onProgressUpdate feeds to the dialog.
		 */
		void postProgress(int percent) {
			publishProgress(percent);
		}

		private AvatarUploadTask() {}

		@Override
		protected String doInBackground(String... params) {
			String content = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// 3 * 60 * 1000 = 180000 ms, used for both the connection and the socket read timeout.
			int timeOut = 3 * 60 * 1000;
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_avatar_upload";
			final HttpPost httpPost = new HttpPost(url);

			try {
				ProgressEntity httpEntity = new ProgressEntity(new ProgressListener(this));
				StringBuilder postParam = new StringBuilder();
				// The query string is encrypted and sent as the "q" part, while the image file at
				// userHeadPath goes as the "pic" part.
				postParam.append("&source=yaoyiyao&cflag=").append(UserSession.getCflag(activity))
							.append("&time_str=").append(Long.toString(System.currentTimeMillis()))
							.append("&uid=").append(UserSession.getUid(activity));

				String encrypted = new Encryptor("ENCRYPTION_KEY_PLACEHOLDER").encrypt(postParam.toString());
				httpEntity.addPart("q",new StringBody(encrypted, Charset.forName("UTF-8")));
				httpEntity.addPart("pic", new FileBody(new File(ToastUtil.userHeadPath)));
				
				// Total size of the multipart body, taken after both parts are added and before
				// the request is sent.
				contentLength = httpEntity.getContentLength();
				httpPost.setEntity(httpEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				// Only HTTP 200 parses the body into userHeadResponse; any other status or an
				// exception leaves it unparsed, and onPostExecute then shows a toast only if its
				// status is "ok" or "no".
				if (code == HttpStatus.SC_OK) {
					content = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					WapiUtil.jsonToObject(userHeadResponse, content);
					Log.i("UserCenterFragment", "postParam回复--scontent == " + content);
				} else {
					Log.i("UserCenterFragment", "服务器返回错误码："+ httpResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On "ok" the server message is toasted, the bitmap is decoded from userHeadPath and
			// handed to AvatarFlipListener, the head view turns once around its Y axis over 700 ms
			// with a linear interpolator, and the server's avatar URL is cached. On "no" only the
			// message is shown.
			progressDialog.dismiss();
			if (userHeadResponse != null&& "ok".equals(userHeadResponse.status)) {
				ToastUtil.showToast(activity, userHeadResponse.message);
				Bitmap avatarBitmap = BitmapFactory.decodeFile(ToastUtil.userHeadPath);
				android.animation.ObjectAnimator ani = android.animation.ObjectAnimator.ofFloat(userHeadView, "rotationY", new float[] { 0.0f, 360f });
				ani.setDuration(700L);
				ani.setInterpolator(new LinearInterpolator());
				ani.addUpdateListener(new AvatarFlipListener(this, avatarBitmap));
				ani.start();
				UserSession.setAvatar(activity,userHeadResponse.data.avatar);
			} else if (userHeadResponse != null&& "no".equals(userHeadResponse.status)) {
				ToastUtil.showToast(activity,userHeadResponse.message);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by back or outside taps, only through its cancel
			// button, handled by DialogDismissListener, or by onPostExecute; the fresh
			// UserHeadResponse is created here, on the UI thread, before doInBackground parses
			// into it.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("头像上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消",new DialogDismissListener(this));
			progressDialog.show();
			userHeadResponse = new UserHeadResponse();
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage passed through postProgress.
			progressDialog.setProgress(values[0]);
		}
		
	}

	/**
	 * 签到任务
	 */
	private class SignInTask extends AsyncTask<Object,Object,Void> {
		
		Dialog dialog;
		SignResponse response;
		
		@Override
		protected Void doInBackground(Object... params) {
			// Sends source, cflag, the current time and the user name; the parsed SignResponse is
			// read in onPostExecute.
			response = new SignResponse ();
			
			StringBuilder postParam = new StringBuilder();
			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_sign_in";
			postParam.append("&source=yaoyiyao&cflag=")
			.append(UserSession.getCflag(activity))
			.append("&time_str=")
			.append(Long.toString(System.currentTimeMillis()))
			.append("&username=")
			.append(UserSession.getUserName(activity));
			
			String content = WapiUtil.postQuery(url, postParam.toString());
			WapiUtil.jsonToObject(response, content);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A loading dialog covers the request and is dismissed in onPostExecute if still
			// showing.
			dialog = LoadingDialogs.createDialog(activity);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// On "ok", both state holders switch to signed, the score shows total_credits and a
			// popup centred on the activity's main view reports add_credits, e.g. 5 gives "签到成功！"
			// then "获得5积分！". On "no" the server message is toasted; any other status only closes
			// the dialog.
			if (response != null&& "ok".equals(response.status)) {
				
				WapiUtil.currentIndex = 1;
				signedToday = true;
				
				signLayout.setBackgroundResource(com.belvenix.shakeshakehz.R.drawable.uc_item_btn);
				signIconView.setImageResource(com.belvenix.shakeshakehz.R.drawable.signedicon);
				signTextView.setText("已签到");
				scoreView.setText(response.data.total_credits);
				
				ToastPopup popup = new ToastPopup(activity,false,"签到成功！"+"\n"
									+"获得"+response.data.add_credits+"积分！");
				popup.showAtLocation(activity.findViewById(com.belvenix.shakeshakehz.R.id.main), Gravity.CENTER, 0, 0);
				
			} else if(response!=null&&"no".equals(response.status)){
				ToastUtil.showToast(activity, response.message);
			}
			
		}
		
	}

	/**
	 * Builds the share text from the invite code cached in UserSession, fetching one from the
	 * server only when the cache is empty, and saves the launcher icon to iconDirPath as icon.png
	 * so the share can attach it.
	 */
	private class InviteCodeTask extends AsyncTask<Object, Object, Void> {
		
		private String inviteCode;
		Dialog dialog;
		InviteFriendResponse response;
		boolean iconSaved;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new InviteFriendResponse();
			dialog = LoadingDialogs.createDialog(activity);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			
			// iconSaved tells showShareDialog whether the saved icon file can be used.
			iconSaved = ToastUtil.saveBitmapWithResult(BitmapFactory.decodeResource(UserCenterFragment.this.getResources(), R.drawable.ic_launcher),
					ToastUtil.iconDirPath, "icon.png");
			
			inviteCode = UserSession.getInviteCode(activity);
			if(TextUtils.isEmpty(inviteCode)){
				String url = "http://api.example/uc_yaoyiyao/synchronous.php?action=invitation_code";
				StringBuilder postParam = new StringBuilder();
				// The request carries uid, the current time and the IMEI captured in onClick.
				postParam.append("&uid=")
				.append(Integer.toString(UserSession.getUid(activity)))
				.append("&time_str=")
				.append(Long.toString(System.currentTimeMillis()))
				.append("&imei=")
				.append(imei);
				String content = WapiUtil.postQuery(url, postParam.toString());
				WapiUtil.jsonToObject(response, content);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A server code is taken only when there was no cached one and the status is "ok";
			// "no" toasts the server message. A code that is still empty ends with an error toast
			// instead of the share panel.
			if(inviteCode==null||TextUtils.isEmpty(inviteCode)){
				if(response!=null&&"ok".equals(response.status)){
					inviteCode = response.data.invitation_code;
				}else if(response!=null&&"no".equals(response.status)){
					ToastUtil.showToast(activity, response.message);
				}
			}
			
			if(inviteCode!=null&&!TextUtils.isEmpty(inviteCode)){
				String shareText = "智慧菏泽，我的邀请码是"+ inviteCode + "，摇积分兑大奖，来下载吧！";
				showShareDialog(shareText,ToastUtil.shareUrl,iconSaved);
			}else{
				ToastUtil.showToast(activity, "获取邀请码出错~");
			}
			// The loading dialog is closed on every path, after the share panel or toast has been
			// shown.
			dialog.dismiss();
		}
	}
	
}
