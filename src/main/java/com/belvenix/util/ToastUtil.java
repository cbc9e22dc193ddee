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

	/** Which station's edition this build is. */
	public static boolean isShakeEdition, isSzVersion, isStVersion, isHnVersion;
	/** The live shake screen asks for a lucky number under this edition's title. */
	public static boolean isHnjs;
	public static boolean channelSelected, shopSelected, avatarChanged;
	public static Dialog pendingDialog;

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

	public static void cancel() {
		cancelToast();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isValidPhone(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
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

	/** The path of a file: URI. */
	public static String getPathFromUri(Context context, Uri uri) {
		return uri.getPath();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void cleanUp() {
		cancelToast();
	}

	public static void release() {
		cancelToast();
	}

	/** The picture at path, read at 1/sample of its size (sample 1 or less reads it whole). */
	public static Bitmap decodeBitmap(String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sample);
		return BitmapFactory.decodeFile(path, options);
	}

	/** A width x height thumbnail of the picture at path; crop keeps its proportions by cutting the edges. */
	public static Bitmap createThumbnail(String path, int width, int height, boolean crop) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return null;
		}
		return crop ? ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
				: Bitmap.createScaledBitmap(source, width, height, true);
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
}
