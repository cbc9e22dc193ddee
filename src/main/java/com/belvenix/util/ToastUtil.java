package com.belvenix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
	public static String downloadDirName = "download";

	public static String photoTempPath;
	public static String postPhotoTempPath;
	public static String userHeadTempPath;
	public static String userHeadPath;

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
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

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void cancel() {
		cancelToast();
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
