/*
 * Callback bound to one ImageView for displayImageWithFlag. It sets the drawable only if viewUrls
 * still maps the view to the delivered url, whether or not a placeholder was shown.
 */
package com.belvenix.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belvenix.util.ImageLoader.DrawableCallback;

class ViewDrawableUpdaterWithFlag implements DrawableCallback {
	private final ImageView view;
	final ImageLoader loader;
	ViewDrawableUpdaterWithFlag(final ImageLoader loader, ImageView view) {
		this.loader=loader;
		this.view = view;
	}

	@Override
	public void onDrawableLoaded(Drawable drawable, String url) {
		if (loader.viewUrls.get(view).equals(url)) {
			view.setImageDrawable(drawable);
		}
	}
}
