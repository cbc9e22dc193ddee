/* Stand-in for the obfuscated third-party bitmap load callback (xUtils BitmapLoadCallBack). */
package com.c.a.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.c.a.a.c_2;

public abstract class a<T extends View> {
	/** onLoadCompleted(view, uri, bitmap, config, from) */
	public abstract void a(T view, String uri, Bitmap bitmap, c_2 config, b from);

	/** onLoadFailed(view, uri, failed image) */
	public abstract void a(T view, String uri, Drawable failed);
}
