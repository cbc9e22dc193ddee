/*
 * Stand-in for the obfuscated third-party bitmap loader (xUtils BitmapUtils), which no registry
 * serves: loads an image URL on a worker thread, keeps it in memory and in a disk folder, and
 * shows it in an ImageView (or hands it to a callback) on the main thread.
 */
package com.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.c.a.a.c_2;
import com.c.a.a.a.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
	private final Context context;
	private final File diskDir;
	private final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean memoryEnabled = true, diskEnabled = true;
	private int loadingImage, failedImage;

	public a_2(Context context, String diskCacheDir) {
		this.context = context.getApplicationContext();
		this.diskDir = new File(diskCacheDir);
	}

	/** configMemoryCacheEnabled */
	public a_2 b(boolean enabled) {
		memoryEnabled = enabled;
		return this;
	}

	/** configDiskCacheEnabled */
	public a_2 a(boolean enabled) {
		diskEnabled = enabled;
		return this;
	}

	/** configDefaultCacheExpiry: entries are kept until the cache is cleared. */
	public a_2 a(long expiry) {
		return this;
	}

	/** configDefaultLoadingImage */
	public a_2 b(int resId) {
		loadingImage = resId;
		return this;
	}

	/** configDefaultLoadFailedImage */
	public a_2 a(int resId) {
		failedImage = resId;
		return this;
	}

	public <T extends View> void displayImage(T view, String uri) {
		displayImage(view, uri, null);
	}

	public <T extends View> void displayImage(final T view, final String uri, final com.c.a.a.a.a<T> callback) {
		if (loadingImage != 0 && view instanceof ImageView) {
			((ImageView) view).setImageResource(loadingImage);
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(uri);
				} catch (Exception failed) {
					// any failure (a null URL, a file the decoder refuses) ends in the failed callback below
				}
				final Bitmap bitmap = loaded;
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							if (callback != null) {
								callback.a(view, uri, bitmap, new c_2(), b.URI);
							} else if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						} else {
							Drawable failed = failedImage == 0 ? null : context.getResources().getDrawable(failedImage);
							if (callback != null) {
								callback.a(view, uri, failed);
							} else if (view instanceof ImageView) {
								((ImageView) view).setImageDrawable(failed);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) throws Exception {
		synchronized (memory) {
			if (memory.containsKey(uri)) {
				return memory.get(uri);
			}
		}
		File file = new File(diskDir, String.valueOf(uri.hashCode()));
		Bitmap bitmap = diskEnabled && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			InputStream in = new URL(uri).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && diskEnabled && (diskDir.isDirectory() || diskDir.mkdirs())) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}
		if (bitmap != null && memoryEnabled) {
			synchronized (memory) {
				memory.put(uri, bitmap);
			}
		}
		return bitmap;
	}
}
