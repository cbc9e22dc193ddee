package com.belvenix.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.widget.Toast;

import com.belvenix.shakeshake.VideoViewPlayingActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Toasts, storage paths and small device helpers shared by every screen.
 */
public class ToastUtil {

	private static Toast toast;

	public static long launchTime;

	/** The STGLT edition, whose notice screen has its own title. */
	public static boolean isStglt;

	/** <ext>/zhhz, set by the splash screen. */
	public static String rootPath;
	public static String cacheDir;

	public static String imageDirName = "image";
	public static String cacheDirName = "cache";
	public static String photoDirName = "photo";
	public static String userHeadDirName = "userhead";
	public static String postPhotoDirName = "postphoto";
	/** Folder (under rootPath) of the pictures picked for a new thread. */
	public static String picDirName = "pic";
	public static String downloadDirName = "download";
	/** The avatar's folder under rootPath, the same as userHeadDirName. */
	public static String appDirName = "userhead";

	public static String photoTempPath;
	public static String postPhotoTempPath;
	public static String userHeadTempPath;
	public static String userHeadPath;
	public static String avatarImagePath;
	public static String cameraImagePath;
	/** Where the camera writes a photo for a report; set by the splash screen. */
	public static String cameraPhotoPath;
	/** The anti-fraud reports' draft folder under rootPath (each channel has its own below it). */
	public static String subDirName = "/against";
	public static String tempDirName = subDirName;

	/** Which station's edition this build is. */
	public static boolean isShakeEdition, isSzVersion, isStVersion, isHnVersion;
	/** The live shake screen asks for a lucky number under this edition's title. */
	public static boolean isHnjs;
	public static boolean channelSelected, shopSelected, avatarChanged;
	public static Dialog pendingDialog;
	/** The token and item of the last points exchange, for sharing it. */
	public static String opToken;
	public static String opTid;
	/** The app's folder and the front advert's folder under it; set by the splash screen. */
	public static String baseDir, adDir;
	/** The storage folder the avatar's folder (appDirName) is in, and the folder of the app icon shared with an invitation (ends in /); set by the splash screen. */
	public static String sdCardPath, iconDirPath;
	/** The page an invitation shares. */
	public static String shareUrl = "http://app.example/download.html";
	/** Logging out is hidden only when it is not allowed and the host app signs the user in. */
	public static boolean allowLogout, singleSignOn, hostLogin;
	/** The home page's left title button: blocked, or closing the screen. */
	public static boolean blockLeftA, blockLeftB, finishOnLeft;

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void show(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showToastResource(Context context, int resId) {
		showToast(context, resId);
	}

	public static void cancel() {
		cancelToast();
	}

	public static void cleanUp() {
		cancelToast();
	}

	public static void release() {
		cancelToast();
	}

	public static void cancelAll() {
		cancelToast();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isValidPhone(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static boolean isMobile(String number) {
		return isValidPhone(number);
	}

	public static boolean isMobileNumber(String number) {
		return isValidPhone(number);
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** The file path of a picked image, from the media store; null when it has none. */
	public static String queryImagePath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	public static String queryPath(Context context, Uri uri) {
		return queryImagePath(context, uri);
	}

	public static String resolveUriPath(Context context, Uri uri) {
		return queryImagePath(context, uri);
	}

	/** The file path of a file: URI or of a media store content: URI. */
	public static String getPathFromUri(Context context, Uri uri) {
		return "content".equals(uri.getScheme()) ? queryImagePath(context, uri) : uri.getPath();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Creates the folder; a path outside external storage is taken relative to it.
	 */
	public static void makeDir(String path) {
		String ext = Environment.getExternalStorageDirectory().getPath();
		File dir = path.startsWith(ext) ? new File(path) : new File(ext, path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void createDir(String path) {
		makeDir(path);
	}

	public static void makeDirs(String path) {
		makeDir(path);
	}

	/** The picture decoded at 1/sample of its size (sample below 2 keeps the full size). */
	public static Bitmap compressBitmap(String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap loadScaledBitmap(String path, int sample) {
		return compressBitmap(path, sample);
	}

	public static Bitmap decodeBitmap(String path, int sample) {
		return compressBitmap(path, sample);
	}

	/** The picture at width x height when exact, else fitted inside them keeping its shape. */
	public static Bitmap createThumbnail(String path, int width, int height, boolean exact) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || exact) {
			return scaleBitmap(bitmap, width, height);
		}
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		return scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)));
	}

	public static Bitmap loadThumbnail(String path, int width, int height, boolean exact) {
		return createThumbnail(path, width, height, exact);
	}

	public static Bitmap loadScaledBitmap(String path, int width, int height, boolean exact) {
		return createThumbnail(path, width, height, exact);
	}

	/** The bitmap at width x height; null when there is none. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Saves a 120 x 90 frame of the video as dir/name. */
	public static void saveVideoThumbnail(String videoPath, String dir, String name) {
		saveBitmap(scaleBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND), 120, 90), dir, name);
	}

	public static void writeTextFile(String path, String text) {
		try {
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The file's text; "" when it cannot be read. */
	public static String readTextFile(String path) {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		try {
			makeDir(dir);
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Plays the video or stream at url in the player screen. */
	public static void playVideo(Context context, String url) {
		Intent intent = new Intent(context, VideoViewPlayingActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void openVideo(Context context, String url) {
		playVideo(context, url);
	}

	public static void releaseResources() {
		cancelToast();
	}

	/** Whether the file downloaded from url is already at path. */
	public static boolean isFileExists(String url, String path) {
		return new java.io.File(path).exists();
	}

	/** Downloads url to path on a new thread. */
	public static void downloadFile(final String url, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					java.io.InputStream in = new java.net.URL(url).openStream();
					java.io.File file = new java.io.File(path);
					file.getParentFile().mkdirs();
					java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** <ext>/shakeshakehz, set by the splash screen; the news tips' drafts are in rootDir/ugc/<user key>. */
	public static String rootDir;
	public static String appDataDir = "ugc";
	public static String dirName = appDataDir;

	public static void prepareDirectory(String path) {
		makeDir(path);
	}

	public static void clearCache() {
		cancelToast();
	}

	public static String getRealPath(Context context, Uri uri) {
		return queryImagePath(context, uri);
	}

	public static String queryPathFromUri(Context context, Uri uri) {
		return queryImagePath(context, uri);
	}

	public static Bitmap decodeSampledBitmap(String path, int sample) {
		return compressBitmap(path, sample);
	}

	public static Bitmap scaleBitmap(String path, int width, int height, boolean exact) {
		return createThumbnail(path, width, height, exact);
	}

	public static Bitmap decodeThumbnail(String path, int width, int height, boolean exact) {
		return createThumbnail(path, width, height, exact);
	}

	public static void saveVideoThumb(String videoPath, String dir, String name) {
		saveVideoThumbnail(videoPath, dir, name);
	}

	public static void writeText(String path, String text) {
		writeTextFile(path, text);
	}

	public static String readText(String path) {
		return readTextFile(path);
	}

	/** Saves the bitmap as dir/name; false when it could not be written. */
	public static boolean saveBitmapWithResult(Bitmap bitmap, String dir, String name) {
		saveBitmap(bitmap, dir, name);
		return bitmap != null && new File(dir, name).exists();
	}
}
