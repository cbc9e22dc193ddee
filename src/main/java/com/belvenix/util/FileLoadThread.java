package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.belvenix.shakeshake.GalleryActivity;
import com.belvenix.util.FileBitmapLoader.BitmapCallback;

/**
 * A new thread is started for every cache miss.
 */
class FileLoadThread extends Thread {
	/**
	 * @param fromFile
	 *            boolean 表示是否直接解析path指定的文件
	 * @param filePath
	 *            解析本地文件的路径
	 * @param url
	 *            直接解析失败或不直接解析时，按此路径解码缩小后的图片
	 * @param cacheKey
	 *            缓存图片时的key
	 * @param callback
	 *            加载完bitmap后需要回调处理 如果为空则不需要回调
	 * @param view
	 *            bitmap要显示到的ImageView
	 */
	FileLoadThread(final FileBitmapLoader owner, boolean fromFile,
			String filePath, String url, String cacheKey,
			BitmapCallback callback, ImageView view) {
		this.owner = owner;
		this.fromFile = fromFile;
		this.filePath = filePath;
		this.url = url;
		this.cacheKey = cacheKey;
		this.view = view;
		this.callback = callback;
	}

	final FileBitmapLoader owner;
	private final boolean fromFile;
	private final String filePath;
	private final String url;
	private final BitmapCallback callback;
	private final ImageView view;
	private final String cacheKey;

	Bitmap bp;

	@Override
	public void run() {
		try {
			if (fromFile) {
				bp = BitmapFactory.decodeFile(filePath);
				if (bp == null) {
					// decodeSampledFile opens url with FileInputStream, so it must be a local file
					// path.
					bp = owner.decodeSampledFile(url);
				}
			} else {
				// 解码缩小后的图片
				bp = owner.decodeSampledFile(url);
			}
		} catch (Exception e) {
		}
		// Any exception above leaves bp null and falls through to GalleryActivity.loadingThumb. That
		// value is then cached under cacheKey like a real result.
		if (bp==null) {
			bp = GalleryActivity.loadingThumb;
		}
		Log.e(owner.tag, "-------thumb------"+bp);
		owner.cacheBitmap(cacheKey, bp);
		if (callback != null) {
			// bp must be assigned before posting, because BitmapDeliverTask reads it from this
			// thread object.
			owner.handler.post(new BitmapDeliverTask(this, callback, view, url));
		}
	}
}
