/*
 * Runs a report form where the user types text, optionally a phone number, and attaches
 * recordings, photos and one video, then posts them as an encrypted multipart request. On create
 * it loads a list of news rows in the background. On the first resume it offers to restore a
 * draft, and on every pause it saves the text fields unless the report was sent. Attachments live
 * as files in draftDir, keyed by a millisecond stamp that is both the container item's tag and
 * part of the file names, so initDraft can rebuild the lists from the folder. Sending with a video
 * runs UploadVideoTask first and, on an ok status, UploadReportTask, which adds the returned video
 * address; without a video only UploadReportTask runs, and its success clears the draft and
 * finishes the screen.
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
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AgainstSwindleResponse;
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
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Handles clicks for its own header, add and send views. picContainer and videoContainer keep a
 * trailing add view as their last child, so every item count on them subtracts one, while
 * recordList holds only record items and is counted as is.
 */
public class AgainstSwindleActivity_V1 extends SwipeBackActivity implements View.OnClickListener{

	Button leftButton,rightButton,sendButton,addPicButton,addVideoButton,addRecordButton;
	TextView titleView;
	HorizontalScrollView picScroll,videoScroll;
	LinearLayout recordScrollLayout;
	RelativeLayout phoneLayout;
	EditText phoneEdit,contentEdit;
	LinearLayout contentContainer;//反诈骗新闻容器
	LinearLayout picContainer;//反诈骗报料照片容器
	LinearLayout recordList;//反诈骗报料录音列表
	LinearLayout videoContainer;//上传视频容器
	ImageView recordView,addPicView,addVideoView;
	LayoutInflater inflater;
	AgainstSwindleResponse newsResponse;
	/**
	 * Ends with a slash, as set in onCreate to rootPath/against/<cflag>/, because every draft file
	 * path is built by plain string concatenation onto it.
	 */
	String draftDir;
	/**
	 * Shared by hasDraft, initDraft, saveDraft, the send check and the upload task; each
	 * overwrites them from preferences or the edit fields before reading them.
	 */
	String phone = null,content = null;
	/**
	 * Listed in this order in the picture source dialog: camera, gallery, cancel.
	 */
	CharSequence[] picSourceItems = {"手机拍照","手机相册","取消"};
	/**
	 * firstResume limits the draft offer to the first onResume; submitted turns on after a
	 * successful upload so onPause stops re-saving text that delDraft has just cleared.
	 */
	boolean firstResume = true,submitted = false;
	String tempPath=null,tempName=null;
	Dialog draftDialog = null;
	UploadUGCResponse uploadResponse;
	/**
	 * Read once in onCreate; it scopes both the draft directory and the saved draft phone and
	 * content.
	 */
	String cflag = null;
	CharSequence[] videoSourceItems = {"手机拍摄","手机视频","取消"};
	/**
	 * Request codes checked in onActivityResult; 1, 2 and 3 are used there as literals for camera
	 * photo, gallery photo and recording.
	 */
	int requestCodeVideoCapture = 4,requestCodeVideoPick = 5;
	/**
	 * Filled by UploadVideoTask and read by UploadReportTask for the videoaddr and videothumb
	 * fields.
	 */
	CommentVideoResponse videoResponse;
	/**
	 * Cleared in initView. When it is the empty string, which is what setOutPutPath returns while
	 * external storage is mounted, the captured video path is read from the returned Uri instead.
	 */
	String pendingVideoPath;
	
	/**
	 * Multiplies free blocks by the block size in megabytes, e.g. 1000 blocks of 4096 bytes give
	 * 1000 × 0.00390625 = 3.90625. A null StatFs counts as 0, so a volume that could not be read
	 * is never picked.
	 */
	private float availableMegabytes(StatFs statFs) {
		return (statFs == null) ? 0 : statFs.getAvailableBlocks()
				* (statFs.getBlockSize() / 1048576.0F);
	}
	
	/**
	 * Returns null when the query yields no cursor, no data column or no rows, which lets callers
	 * fall back to another resolver.
	 */
	private String getPathFromUri(Uri aUri) {
		Cursor cursor = managedQuery(aUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}
	
	/**
	 * Swallows the exception and returns null for a path that StatFs cannot read.
	 */
	private StatFs createStatFs(String path) {
		StatFs statFs = null;
		try {
			statFs = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statFs;
	}
	
	/**
	 * Copies a chosen photo into the draft folder as a downscaled <stamp>.jpg plus a 100×75
	 * thumbnail s_<stamp>.jpg, then inserts a removable item before the add view. Null, empty or
	 * missing paths leave the form unchanged.
	 */
	private void savePicture(String path){
		if(path == null || "".equals(path))
			return;
		File pic = new File(path);
		if(!pic.exists())
			return;
		String now = System.currentTimeMillis()+"";
		String draft = draftDir+now+".jpg";
		long picSize = pic.length();
		// Sample factor grows with file size in steps of 512000 bytes, e.g. 2,000,000 bytes gives
		// 3 − 1 = 2; files under 512000 bytes give −1.
		int sample = (int)(picSize/512000L-1);
		Log.e(AgainstSwindleActivity_V1.class.getSimpleName(), "savePic----fileSize="+picSize+"--be="+sample);
		Bitmap bm = ToastUtil.loadScaledBitmap(path, sample);
		ToastUtil.saveBitmap(bm,draftDir,now+".jpg");
		// The large bitmap is needed only for writing the copy, so it is recycled at once; the
		// thumbnail stays in use by the item view.
		bm.recycle();
		Bitmap roundBitmap= ToastUtil.loadThumbnail(path,100,75, true);
		ToastUtil.saveBitmap(roundBitmap,draftDir,"s_"+now+".jpg");
		int count = picContainer.getChildCount()-1;//去掉末尾添加按钮视图
		FrameLayout picItem = (FrameLayout)inflater.inflate(R.layout.ugc_roundpic, null);
		// The stamp tag lets UploadReportTask find draftDir<stamp>.jpg for this item.
		picItem.setTag(now);
		ImageView imageView = (ImageView)picItem.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(roundBitmap);
		File newPic = new File(draft);
		// If the copy was not written, the image keeps the source path so clicks and the upload
		// still reach a file.
		if(newPic.exists()){
			imageView.setTag(draft);
		}else{
			imageView.setTag(path);
		}
		imageView.setOnClickListener(picClickListener);
		Button btn = (Button)picItem.findViewById(R.id.buttonDel);
		btn.setTag(picItem);
		btn.setOnClickListener(picDeleteListener);
		picContainer.addView(picItem,count);
		count = picContainer.getChildCount()-1;//去掉末尾添加按钮视图
		// The row stays hidden until at least one picture sits before the add view.
		if(count>0)
			picScroll.setVisibility(View.VISIBLE);
		else
			picScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Accepts an existing file of at most 200 MiB (209,715,200 bytes); a null path is reported the
	 * same way as a missing file.
	 */
	private boolean checkVideoFile(String videoPath){
		boolean valid=false;
		File file=videoPath==null?null:new File(videoPath);
		if(file!=null&&file.exists()){
			long videoSize=file.length();
			Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "视频文件大小 = "+videoSize);
			long maxVideoSize=200L*1024*1024;
			if(videoSize>maxVideoSize){
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, "视频文件大小不能超过200M！");
			}else{
				valid=true;
			}
		}else{
			ToastUtil.showToast(AgainstSwindleActivity_V1.this, "视频文件不存在！");
		}
		
		return valid;
	}
	
	/**
	 * Used when restoring a draft: bitmapPath is the s_<stamp>.jpg thumbnail, while the image tag
	 * points at the full <stamp>.jpg that the upload sends.
	 */
	public void AddPic(String bitmapPath,String now){
		Bitmap bm = BitmapFactory.decodeFile(bitmapPath, null);
		int count = picContainer.getChildCount()-1;//去掉末尾添加按钮视图
		FrameLayout picItem = (FrameLayout)inflater.inflate(R.layout.ugc_roundpic, null);
		picItem.setTag(now);
		ImageView imageView = (ImageView)picItem.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(bm);
		imageView.setTag(draftDir+now+".jpg");
		imageView.setOnClickListener(picClickListener);
		Button btn = (Button)picItem.findViewById(R.id.buttonDel);
		btn.setTag(picItem);
		btn.setOnClickListener(picDeleteListener);
		picContainer.addView(picItem,count);
		count = picContainer.getChildCount()-1;//去掉末尾添加按钮视图
		if(count>0)
			picScroll.setVisibility(View.VISIBLE);
		else
			picScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Appends at the end because recordList has no trailing add view. Both tags hold the audio
	 * path; UploadReportTask reads the item tag as the file to send.
	 */
	public void AddRecord(String recordPath){
		if(recordPath == null || "".equals(recordPath))
			return;
		File record = new File(recordPath);
		if(!record.exists())
			return;
		int count = recordList.getChildCount();
		FrameLayout recordItem = (FrameLayout)inflater.inflate(R.layout.ugc_record, null);
		recordItem.setTag(recordPath);
		ImageView imageView = (ImageView)recordItem.findViewById(R.id.imageViewPic);
		imageView.setTag(recordPath);
		imageView.setOnClickListener(recordClickListener);
		Button btn = (Button)recordItem.findViewById(R.id.buttonDel);
		btn.setTag(recordItem);
		btn.setOnClickListener(recordDeleteListener);
		recordList.addView(recordItem,count);
		if(recordList.getChildCount()>0)
			recordScrollLayout.setVisibility(View.VISIBLE);
		else
			recordScrollLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the single video item either from a fresh pick or capture (capturePath set) or from a
	 * draft (capturePath null). It returns without adding anything when no video path can be
	 * found.
	 */
	public void AddVideo(String videoBitmapPath,String now,String capturePath){
		String videoPath="";
		if(capturePath==null||"".equals(capturePath)){
			// A restored draft keeps the video path as the text of <stamp>.txt, written by
			// onActivityResult.
			videoPath=ToastUtil.readTextFile(draftDir+now+".txt");
		}else{
			videoPath=capturePath;
		}
		Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "视频 = "+videoPath);
		if(videoPath==null||"".equals(videoPath)){
			return;
		}
		Bitmap bm = null;
		// A fresh video gets a thumbnail made from the video itself and scaled to 120×90; a
		// restored one decodes the saved v_<stamp>.jpg.
		if(capturePath!=null&&!"".equals(capturePath)){
			Bitmap videoBitmap=ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			bm=ToastUtil.scaleBitmap(videoBitmap,120,90);
		}else{
			bm= BitmapFactory.decodeFile(videoBitmapPath, null);
		}
		int count = videoContainer.getChildCount()-1;//去掉末尾添加按钮视图
		FrameLayout videoItem = (FrameLayout)inflater.inflate(R.layout.ugc_roundvideo, null);
		videoItem.setTag(now);
		ImageView imageView = (ImageView)videoItem.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(bm);
		// UploadVideoTask reads this tag as the file to upload, so it must be the video path, not
		// the thumbnail.
		imageView.setTag(videoPath);
		imageView.setOnClickListener(videoClickListener);
		Button btn = (Button)videoItem.findViewById(R.id.buttonDel);
		btn.setTag(videoItem);
		btn.setOnClickListener(videoDeleteListener);
		videoContainer.addView(videoItem,count);
		count = videoContainer.getChildCount()-1;//去掉末尾添加按钮视图
		if(count>0)
			videoScroll.setVisibility(View.VISIBLE);
		else
			videoScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the saved phone and content for this cflag by storing empty strings, then deletes the
	 * media and text files in the draft folder.
	 */
	public void delDraft(){
		UserSession.saveDraftPhone(AgainstSwindleActivity_V1.this, "",cflag);
		UserSession.saveDraftContent(AgainstSwindleActivity_V1.this,"",cflag);
		File dir = new File(draftDir);
		if(dir.exists()){
			File[] files = dir.listFiles();
			// Only plain files are removed; subdirectories and the folder itself remain.
			for(int i=0;i<files.length;i++){
				File f = files[i];
				if(f.isFile())
					f.delete();
			}
		}
	}
	
	/**
	 * True when a saved phone or saved content is non-empty, or the draft folder has any entry at
	 * all. As a side effect it loads phone, and content when phone is empty.
	 */
	public boolean hasDraft(){
		phone = UserSession.getDraftPhone(AgainstSwindleActivity_V1.this,cflag);
		if(phone == null || "".equals(phone)){
			content = UserSession.getDraftContent(AgainstSwindleActivity_V1.this,cflag);
			if(content == null || "".equals(content)){
				File dir = new File(draftDir);
				if(!dir.exists())
					return false;
				else{
					if(dir.listFiles().length<=0)
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Refills the edit fields and rebuilds the attachment lists from the draft folder. Each
	 * attachment is rebuilt from one file type, so full-size <stamp>.jpg and <stamp>.txt files are
	 * read only through the thumbnails that name them.
	 */
	public void initDraft(){
		phone = UserSession.getDraftPhone(AgainstSwindleActivity_V1.this,cflag);
		phoneEdit.setText(phone);
		content = UserSession.getDraftContent(AgainstSwindleActivity_V1.this,cflag);
		contentEdit.setText(content);
		File dir = new File(draftDir);
		if(dir.exists()){
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++){
				File f = files[i];
				if(f.isFile()){
					String fileName = f.getName();
					// Names are split on dots and only the first two pieces are read, so the stamp
					// is before the first dot and the type after it.
					String[] temp = fileName.split("\\.");
					String name = temp[0];
					String type = temp[1];
					if("amr".equals(type)){
						AddRecord(draftDir+fileName);
					}
					else if("jpg".equals(type)){
						// s_ marks a picture thumbnail and v_ a video thumbnail; the stamp after
						// the prefix links to the full picture or the .txt path file.
						if(name.indexOf("s_") == 0){
							AddPic(draftDir+fileName,name.substring(2, name.length()));
						}else if(name.indexOf("v_")==0){
							AddVideo(draftDir+fileName,name.substring(2, name.length()),null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Binds the views and wires this activity as their click handler. Must run before initDraft or
	 * any Add method, since those use inflater and the containers.
	 */
	public void initView(){
		pendingVideoPath=null;
		inflater = LayoutInflater.from(AgainstSwindleActivity_V1.this);
		leftButton = (Button)findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		rightButton = (Button)findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setText(R.string.title_activity_myugc);
		rightButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_againstswindle);
		phoneLayout = (RelativeLayout)findViewById(R.id.rl_phone);
		phoneEdit = (EditText)findViewById(R.id.editTextPhone);
		// A uid of zero or more means a logged-in user, who needs no phone field and gets the
		// button that opens their own report list.
		if(UserSession.getUid(AgainstSwindleActivity_V1.this)>=0){
			phoneLayout.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		}else{
			phoneLayout.setVisibility(View.VISIBLE);
			phoneEdit.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}
		contentEdit = (EditText)findViewById(R.id.editTextContent);
		recordList = (LinearLayout)findViewById(R.id.ll_record);
		picContainer = (LinearLayout)findViewById(R.id.ll_picture);
		recordView = (ImageView)findViewById(R.id.imageViewRecord);
		recordView.setOnClickListener(AgainstSwindleActivity_V1.this);
		addPicView = (ImageView)findViewById(R.id.imageViewAddPic);
		addPicView.setOnClickListener(AgainstSwindleActivity_V1.this);
		sendButton = (Button)findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		videoContainer = (LinearLayout)findViewById(R.id.ll_video);
		addVideoView = (ImageView)findViewById(R.id.imageViewAddVideo);
		addVideoView.setOnClickListener(AgainstSwindleActivity_V1.this);
		addPicButton = (Button)findViewById(R.id.buttonAddPic);
		addPicButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		addVideoButton = (Button)findViewById(R.id.buttonAddVideo);
		addVideoButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		addRecordButton = (Button)findViewById(R.id.buttonAddRecord);
		addRecordButton.setOnClickListener(AgainstSwindleActivity_V1.this);
		picScroll = (HorizontalScrollView)findViewById(R.id.hs_picture);
		// The three attachment rows start hidden and are shown by the Add methods once they hold
		// an item.
		picScroll.setVisibility(View.GONE);
		videoScroll = (HorizontalScrollView)findViewById(R.id.hs_video);
		videoScroll.setVisibility(View.GONE);
		recordScrollLayout = (LinearLayout)findViewById(R.id.hs_record);
		recordScrollLayout.setVisibility(View.GONE);
		contentContainer = (LinearLayout)findViewById(R.id.ll_content);
	}
	
	/**
	 * Handles each request code with any result except RESULT_CANCELED: 1 camera photo, 2 gallery
	 * photo, 3 recording, then video capture and video pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		if(resultCode!=RESULT_CANCELED){
			if(requestCode==1){
				try {
					String	filePath=ToastUtil.cameraPhotoPath;
					savePicture(filePath);
					// The camera file is deleted only when savePicture returns without throwing,
					// since both calls share one try.
					ToastUtil.deleteFile(ToastUtil.cameraPhotoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(requestCode==2){
				Uri pic = data.getData();
				String	filePath=getPathFromUri(pic);
				if(filePath==null){
					// Falls back to another resolver when the media query finds no data column or
					// row.
					filePath=ToastUtil.resolveUriPath(this,pic);
				}
				try {
					savePicture(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(requestCode==3){
				Bundle bundle = data.getExtras();
				// The recorder returns the audio file path in the audioname extra.
				String recordPath = bundle.getString("audioname");
				AddRecord(recordPath);
			}
			if(requestCode==requestCodeVideoCapture){
				String videoPath;
				// With an empty pending path the capture app's returned Uri is queried for the
				// file path; otherwise the preset output path is used directly.
				if("".equals(pendingVideoPath)){
					Uri uri=data.getData();
					Cursor cursor = managedQuery(uri, null, null, null, null);
					int  column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					 videoPath = cursor.getString(column_index);
				}else{
					videoPath=pendingVideoPath;
				}
				
				// Rejects missing or over-limit videos after a toast, so no draft files are
				// written for them.
				if(!checkVideoFile(videoPath)){
					return;
				}
				String now = System.currentTimeMillis()+"";
				//保存视频文件路径
				String videoFilePath = draftDir+now+".txt";
				// The path goes into <stamp>.txt so AddVideo can find the video again when a draft
				// is restored.
				ToastUtil.writeTextFile(videoFilePath, videoPath);
				//保存视频预览图
				String videoBitmapName = "v_"+now+".jpg";
				// Drops the trailing slash because saveVideoThumbnail takes the folder and the
				// name separately; the next lines expect the thumbnail at draftDir plus the name.
				String videoBitmapDir=draftDir.substring(0, draftDir.length()-1);
				ToastUtil.saveVideoThumbnail(videoPath,videoBitmapDir, videoBitmapName);
				String videoBitmapPath=draftDir+videoBitmapName;
				AddVideo(videoBitmapPath, now,videoPath);
			}
			if(requestCode==requestCodeVideoPick){
				// A pick with no returned Intent is ignored.
				if(data==null){
					return;
				}
				Uri uri=data.getData();
				String videoPath = getPathFromUri(uri);
				if(!checkVideoFile(videoPath)){
					return;
				}
				String now = System.currentTimeMillis()+"";
				String captureFilePath = draftDir+now+".txt";
				//保存视频文件地址
				ToastUtil.writeTextFile(captureFilePath, videoPath);
			
				String videoBitmapName = "v_"+now+".jpg";
				String videoBitmapDir=draftDir.substring(0, draftDir.length()-1);
				ToastUtil.saveVideoThumbnail(videoPath,videoBitmapDir, videoBitmapName);
				String videoBitmapPath=draftDir+videoBitmapName;
				AddVideo(videoBitmapPath, now,videoPath);
			}
		}
	}
	
	/**
	 * Each listener receives this activity at field initialisation, before onCreate, and uses it
	 * later when a view is clicked.
	 */
	View.OnClickListener newsClickListener = new AgainstSwindleV1ItemClickListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener recordClickListener = new AgainstSwindleV1RecordClickListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener recordDeleteListener = new AgainstSwindleV1RecordDeleteListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener picDeleteListener = new AgainstSwindleV1PicDeleteListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener picClickListener = new AgainstSwindleV1PicClickListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener videoDeleteListener = new AgainstSwindleV1VideoDeleteListener(AgainstSwindleActivity_V1.this);
	
	View.OnClickListener videoClickListener = new AgainstSwindleV1VideoClickListener(AgainstSwindleActivity_V1.this);
	
	/**
	 * Posts the report text, phone or username, recordings and pictures as one multipart request
	 * and handles the server status on the UI thread. Runs after UploadVideoTask succeeds, or
	 * directly when no video is attached.
	 */
	class UploadReportTask extends AsyncTask{

		ProgressDialog progressDialog;
		long contentLength;
		
		private UploadReportTask() {}

		/**
		 * Hands a percentage to publishProgress, which reaches onProgressUpdate and the bar on the
		 * UI thread.
		 */
		void progress(int percent) {
			publishProgress(new Integer[] { percent });
		}
		
		protected String postReport(String...strings){
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Connect and read timeouts are 180,000 ms, three minutes each.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String url = "http://app.example/plugin.php?id=cutv_shake:api_get_anti_fraud_post";
			HttpPost httpPost = new HttpPost(url);
			ProgressEntity multiContent = null;
			String sContent = null;
			HttpResponse httpResponse = null;
			try {
				multiContent = new ProgressEntity(new AgainstSwindleV1ReportProgressListener(this));
				phone = phoneEdit.getText().toString().trim();
				content = contentEdit.getText().toString().trim();
				int recordCount = recordList.getChildCount();
				// Subtracts the trailing add view.
				int picCount = picContainer.getChildCount()-1;
				
				// Builds a query string of source, cflag and the current time; it is encrypted as
				// a whole and sent as the part named q.
				String q="source=yaoyiyao"+"&cflag="+UserSession.getCflag(AgainstSwindleActivity_V1.this)+"&time_str="+Long.toString(System.currentTimeMillis());
				// A logged-in user is identified by username; otherwise a non-empty phone number
				// is sent as tel.
				if(UserSession.getUid(AgainstSwindleActivity_V1.this)>=0){//判断是否已经登录
					q=q+"&username="+UserSession.getUsername(AgainstSwindleActivity_V1.this);
				}else if(phone!=null&&!"".equals(phone)){
					q=q+"&tel="+phone;
				}
				int videoCount = videoContainer.getChildCount()-1;
				// The video fields are added only when a video item exists and the earlier video
				// upload returned data.
				if(videoCount>0&&videoResponse!=null&&videoResponse.data!=null){
					q=q+"&videoaddr="+videoResponse.data.encode_file;
					q=q+"&videothumb="+videoResponse.data.image;
				}
				Encryptor encryptor=new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				String post=encryptor.encrypt(q);
				StringBody postContent = new StringBody(post,Charset.forName("UTF-8"));
				multiContent.addPart("q", postContent);
				
				if(content!=null&&!"".equals(content)){
					StringBody scontent = new StringBody(content,Charset.forName("UTF-8"));
					multiContent.addPart("content", scontent);
				}
				
				FileBody contentBody ;
				// Each recording goes out as record0, record1 and so on, in list order, taking its
				// file from the item's tag.
				if(recordCount>0){//有录音部分
					for(int i = 0;i<recordCount;i++){
						FrameLayout recordView = (FrameLayout)recordList.getChildAt(i);
						String recordPath = (String)recordView.getTag();
						contentBody = new FileBody(new File(recordPath));
						multiContent.addPart("record"+i, contentBody);
					}
				}
				
				if(picCount>0){//有图片部分
					for(int i = 0;i<picCount;i++){
						FrameLayout picView = (FrameLayout)picContainer.getChildAt(i);
						String picName = (String)picView.getTag();
						// Prefers the draft copy <stamp>.jpg and falls back to the path on the
						// image tag when the copy is missing.
						String picPath = draftDir+picName+".jpg";
						File picFile = new File(picPath);
						if(!picFile.exists()){
							ImageView imageView = (ImageView)picView.findViewById(R.id.imageViewPic);
							picPath = (String)imageView.getTag();
						}
						contentBody = new FileBody(new File(picPath));
						multiContent.addPart("pic"+i, contentBody);
					}
				}
				// Total size of the multipart body, recorded before sending.
				contentLength = multiContent.getContentLength();
				httpPost.setEntity(multiContent);
				httpResponse = httpClient.execute(httpPost);
				int serverResponseCode = httpResponse.getStatusLine().getStatusCode();
				// Only HTTP 200 fills uploadResponse and returns the body; any other code logs the
				// body and returns null, as does any exception.
				if(serverResponseCode == HttpURLConnection.HTTP_OK){
					String sResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					sContent = sResponse;
					WapiUtil.jsonToObject(uploadResponse, sResponse);
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "postParam回复--scontent == "+sContent);
				}else {
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "服务器返回错误码："+httpResponse.getStatusLine().getStatusCode());
					sContent = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "postParam回复--scontent == "+sContent);
					sContent = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sContent;
		}
		
		/**
		 * Success means status ok: the server message is shown, the draft is wiped and the screen
		 * closes. Any other status shows either a network hint when no body came back or the
		 * server message.
		 */
		protected void onReportResult(String result){
			progressDialog.dismiss();
			if (uploadResponse != null &&"ok".equals(uploadResponse.status)) {
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, uploadResponse.message);
				// Set before delDraft and finish so the onPause that follows does not write the
				// draft text back.
				submitted = true;
				delDraft();
				finish();
			}else if(uploadResponse!=null){
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, result==null?"报料上传失败，请检查网络后重试":uploadResponse.message);
			}
		}
		
		protected void updateProgress(Integer...values){
			progressDialog.setProgress(values[0]);
		}
		
		@Override
		protected Object doInBackground(Object... args) {
			return postReport((String[])args);
		}

		@Override
		protected void onPostExecute(Object result) {
			onReportResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			// Shows a horizontal progress dialog that only its cancel button can close, then
			// resets uploadResponse so a result from an earlier attempt cannot be read as this
			// one's.
			progressDialog = new ProgressDialog(AgainstSwindleActivity_V1.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("报料上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new AgainstSwindleV1ReportCancelListener(this));
			progressDialog.show();
			uploadResponse = new UploadUGCResponse();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Integer[])values);
		}
	}
	
	/**
	 * Loads anti-fraud news rows once from onCreate: a loading dialog shows while the request
	 * runs, then the titles are added to contentContainer.
	 */
	private class FetchNewsTask extends AsyncTask<Object, Void, Void>{

		Dialog loadingDialog = null;
		
		protected Void fetchNews(Object... params) {
			String url = "http://app.example/plugin.php?id=cutv_shake:api_get_anti_fraud_news";
			// Always asks for the first page.
			String postParam = "&source=yaoyiyao&page="+1+"&cflag="+UserSession.getCflag(AgainstSwindleActivity_V1.this);
			String jsonResult = WapiUtil.postQuery(url, postParam);
			// Parses into the fresh newsResponse created in onPreExecute.
			WapiUtil.jsonToObject(newsResponse, jsonResult);
			return null;
		}

		protected void showNews(Void result){
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			if (newsResponse != null && "ok".equals(newsResponse.status)){
				if(newsResponse.data==null || newsResponse.data.length<=0)
					return;
				View rowView;
				ImageView divider1,divider2;
				int length = newsResponse.data.length;
				for(int i =0;i<length;i++){
					rowView = inflater.inflate(R.layout.againstsindle_btn_v1, null);
					divider1 = (ImageView)rowView.findViewById(R.id.imageViewDivider1);
					divider2 = (ImageView)rowView.findViewById(R.id.imageViewDivider2);
					// The first row hides its top divider and the last shows its bottom one, so
					// the list has single lines between rows and a closing line.
					if(i==0){
						divider1.setVisibility(View.GONE);
					}
					if(i==(length-1)){
						divider2.setVisibility(View.VISIBLE);
					}
					TextView infoView = (TextView) rowView.findViewById(R.id.textViewInfo);
					infoView.setText(newsResponse.data[i].title);
					// The row id is its index into newsResponse.data, which is how a click can map
					// a row back to its item.
					rowView.setId(i);
					rowView.setOnClickListener(newsClickListener);
					contentContainer.addView(rowView);
				}
			} else if(newsResponse!=null&&"no".equals(newsResponse.status)){
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, newsResponse.message);
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return fetchNews(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showNews(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialogs.create(AgainstSwindleActivity_V1.this);
			loadingDialog.show();
			newsResponse = new AgainstSwindleResponse();
		}
	}
	
	
	/**
	 * Fixes cflag and draftDir before initView, since every draft helper builds paths from them,
	 * then starts the news fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_v1);
		cflag = UserSession.getCflag(AgainstSwindleActivity_V1.this);
		draftDir = ToastUtil.rootPath + "/against/"+cflag+"/";
		// Creates the temp folder for this cflag; draftDir itself is not created here.
		ToastUtil.makeDirs(ToastUtil.rootPath+ToastUtil.tempDirName+"/"+cflag);
		initView();
		
		new FetchNewsTask().execute();
	}
	
	/**
	 * Asks whether to continue the last report; the dialog cannot be dismissed by back or outside
	 * touches, so one of the two buttons must be chosen.
	 */
	public void showDraftDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次反诈骗报料？");
		builder.setPositiveButton("是",new AgainstSwindleV1DraftRestoreListener(this));
		builder.setNegativeButton("否",new AgainstSwindleV1DraftDiscardListener(this));
		draftDialog = builder.create();
		draftDialog.show();
		draftDialog.setCancelable(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if(firstResume){
			if(hasDraft()){
				showDraftDialog();
			}
		}
		firstResume = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if(!submitted){
			saveDraft();
		}
	}
	
	/**
	 * The phone is saved only while its field is visible, that is, for users who are not logged
	 * in.
	 */
	public void saveDraft(){
		if(phoneEdit.getVisibility()==View.VISIBLE){
			phone = phoneEdit.getText().toString().trim();
			if(phone!=null)
				UserSession.saveDraftPhone(AgainstSwindleActivity_V1.this,phone,cflag);
		}
		content = contentEdit.getText().toString().trim();
		if(content != null)
			UserSession.saveDraftContent(AgainstSwindleActivity_V1.this,content,cflag);
	}
	
	/**
	 * Returns an empty string when external storage is mounted or when the volume list cannot be
	 * read. Otherwise it asks StorageManager for its volume paths by reflection and returns
	 * myshowtemp.3gp on the first volume with free space above zero.
	 */
	public String setOutPutPath() {
		String outPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
		Log.i("AgainstSwindleActivity_V1", "sdCardExist = "+ sdCardExist);
		if (sdCardExist) {
			outPath = "";
		} else {
			StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			try {
				// getVolumePaths is looked up by name and invoked through reflection.
				Method getVolumeList = StorageManager.class.getMethod("getVolumePaths");
				getVolumeList.setAccessible(true);
				Object result = getVolumeList.invoke(storageManager);
				for (int i = 0; i < ((String[]) result).length; i++) {
					StatFs sf = createStatFs(((String[]) result)[i]);
					Log.i("initPath",((String[]) result)[i] + " 剩余空间:" + availableMegabytes(sf));
					if (availableMegabytes(sf) > 0) {
						outPath = new String(((String[]) result)[i] + "/" + "myshowtemp.3gp");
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

		return outPath;
	}
	
	
	/**
	 * Routes header, add and send clicks by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			
			Intent intent = new Intent(AgainstSwindleActivity_V1.this,MyUGCListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.imageViewRecord:
			// At most six recordings; six existing items block a seventh.
			if(recordList.getChildCount()>=6)
			{
				ToastUtil.showToast(this, "报料语音最多上传6段！");
			}
			else
			{
				Intent recordIntent = new Intent(AgainstSwindleActivity_V1.this,RecordActivity.class);
				recordIntent.putExtra("type", "against");
				startActivityForResult(recordIntent, 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.buttonAddRecord:
			if(recordList.getChildCount()>=6)
			{
				ToastUtil.showToast(this, "报料语音最多上传6段！");
			}
			else
			{
				Intent recordIntent = new Intent(AgainstSwindleActivity_V1.this,RecordActivity.class);
				recordIntent.putExtra("type", "against");
				startActivityForResult(recordIntent, 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			
			break;
		case R.id.imageViewAddPic:
		case R.id.buttonAddPic:
			// The count includes the add view, so 9 pictures give 10 and are refused, while 8 give
			// 9 and allow one more.
			int count = picContainer.getChildCount();
			if(count >9){
				ToastUtil.showToast(this, "报料图片最多上传9张！");
			}else
				new AlertDialog.Builder(this).setTitle("图片来源").setItems(picSourceItems,new AgainstSwindleV1PicSourceListener(this)).show();
			break;
		case R.id.buttonSend:
			// The phone is checked only while its field is visible; an empty or invalid number
			// shakes the send button and stops the send.
			if(phoneEdit.getVisibility() == View.VISIBLE){
				phone = phoneEdit.getText().toString().trim();
				if("".equals(phone) || phone == null || !ToastUtil.isMobileNumber(phone)){
					ToastUtil.showToastResource(AgainstSwindleActivity_V1.this, R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					sendButton.startAnimation(shake);
					break;
				}
			}
			content = contentEdit.getText().toString().trim();
			int recordCount = recordList.getChildCount();
			int picCount = picContainer.getChildCount() - 1;
			int videoCount = videoContainer.getChildCount()-1;
			// Refuses to send when there is no text and no recording, picture or video.
			if(("".equals(content)||content==null)&&recordCount==0&&picCount==0&&videoCount==0){
				ToastUtil.showToastResource(AgainstSwindleActivity_V1.this, R.string.enterugccontent);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				sendButton.startAnimation(shake);
			}else{
				// A video must upload first; UploadVideoTask starts UploadReportTask when it
				// succeeds.
				if(videoCount>0){
					new UploadVideoTask().execute(new String[0]);
				}else{
					new UploadReportTask().execute(new String[0]);
				}
			}
			break;
			
		case R.id.imageViewAddVideo:
		case R.id.buttonAddVideo:
			int videoChildCount = videoContainer.getChildCount();
			// More than one child means a video already sits before the add view, so at most one
			// video is allowed.
			if(videoChildCount>1){
				ToastUtil.showToast(this, "报料视频最多上传1段！");
			}else{
				// The mobile-data tip shows only while the stored flag is empty; the flag is set
				// right after, so the tip appears at most once.
				if("".equals(UserSession.getVideoTipFlag(this))){
					AlertDialog.Builder build= new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！")
							.setNegativeButton("知道了", new AgainstSwindleV1WifiTipListener(this));
					build.show();
				}else{
					showVideoDialog();
				}
				UserSession.setVideoTipFlag(this, "show");
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Offers capture, pick or cancel, in the order of videoSourceItems.
	 */
	public void showVideoDialog(){
		AlertDialog.Builder build= new AlertDialog.Builder(this).setTitle("视频来源").setItems(videoSourceItems,new AgainstSwindleV1VideoSourceListener(this));
		build.show();
	}
	
	/**
	 * Uploads the attached video to the video server and, on an ok status, starts UploadReportTask
	 * with the address it returns in videoResponse.
	 */
	class UploadVideoTask extends AsyncTask{
		ProgressDialog progressDialog;
		long contentLength;
		
		private UploadVideoTask() {}

		void progress(int percent) {
			publishProgress(new Integer[] { percent });
		}
		
		protected String postVideo(String... args) {
			HttpClient client = new DefaultHttpClient();
			HttpParams mHttpParams = client.getParams();  
			mHttpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);  
			mHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
			String url = "http://upload.example:8088/video/api_video.php";
			HttpPost httpPost = new HttpPost(url);
			ProgressEntity multiContent = null;
			HttpResponse httpResponse = null;
			String result=null;
			String postContent="";
			try {
				multiContent = new ProgressEntity(new AgainstSwindleV1VideoProgressListener(this));
				int videoCount = videoContainer.getChildCount()-1;
				
				// Identifies the uploader by uid and username, encrypted into the q part as in the
				// report upload.
				postContent="&action=postvideo&uid="+UserSession.getUid(AgainstSwindleActivity_V1.this)+"&username="+UserSession.getUsername(AgainstSwindleActivity_V1.this);
				Encryptor encryptor=new Encryptor("ENCRYPTION_KEY_PLACEHOLDER");
				String postData=encryptor.encrypt(postContent);
				StringBody dataStringBody=new StringBody(postData, Charset.forName("UTF-8"));				
				multiContent.addPart("q", dataStringBody);
				FileBody contentBody ;					
				if(videoCount>0){//有视频部分
					for(int i = 0;i<videoCount;i++){
						FrameLayout videoItem = (FrameLayout)videoContainer.getChildAt(i);
						ImageView imageView =(ImageView)videoItem.findViewById(R.id.imageViewPic);
						String videoPath=(String)imageView.getTag();
						contentBody = new FileBody(new File(videoPath));
						// Every video uses the part name video, which the one-video limit keeps
						// single.
						multiContent.addPart("video", contentBody);
					}
				}
				contentLength = multiContent.getContentLength();
				httpPost.setEntity(multiContent);
				httpResponse=client.execute(httpPost);
				int serverResponseCode = httpResponse.getStatusLine().getStatusCode();
				if(serverResponseCode == HttpURLConnection.HTTP_OK){
					String sResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					result=sResponse;
					WapiUtil.jsonToObject(videoResponse, sResponse);
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "postParam回复--scontent == "+result);
				}else {
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "服务器返回错误码："+httpResponse.getStatusLine().getStatusCode());
					result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					Log.i(AgainstSwindleActivity_V1.class.getSimpleName(), "postParam回复--scontent == "+result);
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Starts the report upload on ok, shows the server message on no, and shows a network hint
		 * when no body came back; any other status shows nothing.
		 */
		protected void onVideoResult(String result){
			progressDialog.dismiss();
			if (videoResponse != null &&"ok".equals(videoResponse.status)) {
				new UploadReportTask().execute(new String[0]);
			}else if(videoResponse!=null&&"no".equals(videoResponse.status)){
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, videoResponse.message);
			}else if(result==null){
				ToastUtil.showToast(AgainstSwindleActivity_V1.this, "视频上传失败，请检查网络后重试");
			}
		}
		
		protected void updateProgress(Integer...values){
			int progress=values[0];
			progressDialog.setProgress(progress);
			// At 100 percent the file has been sent but the response is still pending, so the
			// message changes to the compression text.
			if(progress==100){
				progressDialog.setMessage("视频压缩中...");
			}
		}
		
		@Override
		protected Object doInBackground(Object... args) {
			return postVideo((String[])args);
		}

		@Override
		protected void onPostExecute(Object result) {
			onVideoResult((String)result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(AgainstSwindleActivity_V1.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("视频上传中...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new AgainstSwindleV1VideoCancelListener(this));
			progressDialog.show();
			videoResponse = new CommentVideoResponse();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Integer[])values);
		}
	}
}
