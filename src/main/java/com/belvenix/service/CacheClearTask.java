/*
 * The work runs in doInBackground, and the listener is called from onPostExecute, which AsyncTask
 * runs on the main thread after the background step ends. A database exception is printed and does
 * not stop the file step. The file step runs only when deleteFiles is true and ToastUtil.cacheDir
 * is not null.
 */
package com.belvenix.service;

import android.content.Context;
import android.os.AsyncTask;

import com.belvenix.listener.CacheClearListener;
import com.belvenix.response.MemoryCache;
import com.belvenix.util.DatabaseProvider;
import com.belvenix.util.ToastUtil;
import com.c.a.b_2;
import com.c.a.c.c.e;

import java.io.File;

/**
 * Empties the cache of server answers and, when asked, the cached files too, then tells the
 * listener.
 */
public class CacheClearTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final CacheClearListener listener;
	private final boolean deleteFiles;

	public CacheClearTask(Context context, CacheClearListener listener, boolean deleteFiles) {
		this.context = context;
		this.listener = listener;
		this.deleteFiles = deleteFiles;
	}

	@Override
	protected Void doInBackground(Void... params) {
		b_2 db = DatabaseProvider.getDatabase(context);
		try {
			db.a(db.<MemoryCache>b(e.a(MemoryCache.class)));
		} catch (com.c.a.d.b ex) {
			ex.printStackTrace();
		}
		if (deleteFiles && ToastUtil.cacheDir != null) {
			delete(new File(ToastUtil.cacheDir));
		}
		return null;
	}

	/**
	 * Deletes depth-first, removing children before their parent, because File.delete fails on a
	 * non-empty directory; listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onCacheCleared();
	}
}
