/*
 * Loads images asynchronously for ImageViews through three tiers: a synchronized in-memory map of
 * soft references, PNG files under cacheDir/image named by StringUtil.encode(url), and network
 * download on a six-thread pool. The display methods record the url each view wants in viewUrls
 * and return a hit synchronously. Otherwise they submit a download task whose result is posted
 * back through handler to an updater, which sets the drawable only if the view still wants that
 * url.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.belvenix.shakeshakehz.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载类，提供内存缓存、下载后的磁盘缓存
 */
public class ImageLoader {
	/**
	 * Written by download tasks on pool threads and read on the caller's thread, hence the
	 * synchronized wrapper.
	 */
	Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Map<String, SoftReference<Drawable>> spareCache = new HashMap<String, SoftReference<Drawable>>();
	private ExecutorService executor = Executors.newFixedThreadPool(6);
	final Handler handler = new Handler();
	private String cacheDir = Environment.getExternalStorageDirectory()
			.getPath() + "/shakeshake";
	/**
	 * Latest url requested for each view; the updaters compare against it so they drop results for
	 * views that have since been reassigned.
	 */
	Map<ImageView, String> viewUrls = new HashMap<ImageView, String>();

	/**
	 * Replaces the field initializer's value, so files go under the shakeshakehz folder on
	 * external storage.
	 */
	public ImageLoader() {
		this.cacheDir = Environment.getExternalStorageDirectory().getPath()
				+ "/shakeshakehz";
	}

	private Drawable loadFromDisk(String url, String subfolder) {
		// 建立缓存文件名
		String imageName = StringUtil.encode(url);
		String fullName = cacheDir + "/" + subfolder + "/" + imageName;
		File f = new File(fullName);
		Drawable drawable = null;
		if (f.exists()) {
			Bitmap b = null;
			try {
				// OutOfMemoryError is caught so that a file too large to decode yields null
				// instead of ending the thread.
				b = BitmapFactory.decodeFile(fullName, null);
			} catch (OutOfMemoryError e) {
				b = null;
				Log.e("OutOfMemoryError", "OutOfMemoryError-----");
			}
			if (b != null) {
				// 把 Bitmap 转换成 Drawable
				drawable = new BitmapDrawable(b);
			}

		}
		return drawable;
	}

	void saveToDisk(Drawable d, String url) {
		saveToDiskInSubdir(d, url, "image");
	}

	private void saveToDiskInSubdir(Drawable d, String url, String subdir) {
		// 建立缓存文件名
		try {
			// Assumes a BitmapDrawable. Any other kind, a missing directory or an I/O error is
			// caught below, and nothing is written.
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			String imageName = StringUtil.encode(url);
			File f = new File(cacheDir + "/" + subdir + "/" + imageName);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 主缓存存在判断
				File parent = new File(cacheDir);
				// 分类缓存存在判断
				File subFolder = new File(cacheDir + "/" + subdir);
				if (!parent.exists()) {
					parent.mkdir();
				}
				if (!subFolder.exists()) {
					subFolder.mkdir();
				}
				// 文件存在判断
				if (!f.exists()) {
					f.createNewFile();
				}
			}
			// 保存
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
		}
	}

	byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1 KB chunks until end of stream, and it also closes the input stream it was
		// given.
		while ((len = is.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		is.close();
		return outstream.toByteArray();
	}

	public Drawable loadDrawable(String url) {
		return loadFromDisk(url, "image");
	}

	public Drawable loadDrawableAsync(String url, DrawableCallback callback) {
		// A url that is present with a cleared reference skips the disk check and goes straight to
		// download. A disk hit is returned without being added to drawableCache.
		if (drawableCache.containsKey(url)) {// 判断是否已经加载过
			// 通过url从缓存中取出SoftReference<Drawable>类的对象
			SoftReference<Drawable> ref = drawableCache.get(url);
			// 从对象取出Drawable
			if (ref.get() != null) {
				return ref.get();
			}
		} else {
			if (loadDrawable(url) != null) {
				return loadDrawable(url);
			}
		}
		// 如果缓存中没有，则从网上下载
		executor.submit(new DrawableDownloadTask(this, url, callback));
		return null;
	}

	public Map<String, SoftReference<Drawable>> getDrawableCache() {
		return drawableCache;
	}

	public void displayImage(String url, ImageView imageView) {
		imageView.setImageResource(R.drawable.loading_thumb);
		if (url == null || "".equals(url)) {
			return;
		}
		// Recorded before loading so that the updater's url comparison sees this request.
		viewUrls.put(imageView, url);
		Drawable cacheDrawable = loadDrawableAsync(url,
				new ViewDrawableUpdater(this,imageView));
		if (cacheDrawable != null) {
			imageView.setImageDrawable(cacheDrawable);
		}
	}
	/** 可选择是否显示占位图 **/
	public void displayImageWithFlag(String url, ImageView imageView,
			boolean flag) {
		if (flag) {
			imageView.setImageResource(R.drawable.loading_thumb);
		}
		if (url == null || "".equals(url)) {
			return;
		}
		viewUrls.put(imageView, url);
		Drawable cacheDrawable = loadDrawableAsync(url,
				new ViewDrawableUpdaterWithFlag(this,imageView));
		if (cacheDrawable != null) {
			imageView.setImageDrawable(cacheDrawable);
		}
	}

	// 加载缩略图
	public Drawable loadSampledDrawable(String url, DrawableCallback callback) {
		// Shares drawableCache and the image subfolder with loadDrawableAsync, so a url loaded
		// either way is returned for the other.
		if (drawableCache.containsKey(url)) {
			SoftReference<Drawable> ref = drawableCache.get(url);
			if (ref.get() != null) {
				return ref.get();
			}
		} else {
			if (loadDrawable(url) != null) {
				return loadDrawable(url);
			}
		}
		executor.submit(new SampledDownloadTask(this, url, callback));
		return null;
	}

	public void displaySampledImage(String url, ImageView imageView,
			boolean withLoadingImage) {
		if (withLoadingImage) {
			imageView.setImageResource(R.drawable.loading_thumb);
		}
		viewUrls.put(imageView, url);
		Drawable cacheDrawable = loadSampledDrawable(url,
				new SampledViewDrawableUpdater(this,imageView));
		if (cacheDrawable != null) {
			imageView.setImageDrawable(cacheDrawable);
		}
	}

	public interface DrawableCallback {
		public void onDrawableLoaded(Drawable drawable, String url);
	}

}
