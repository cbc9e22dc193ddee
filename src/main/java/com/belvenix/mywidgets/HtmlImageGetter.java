package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.belvenix.util.ImageLoader;

/**
 * Images of HTML text shown in a TextView: each is fetched in the background (or taken from the
 * cache) and the text is laid out again once it has arrived, scaled to the view's width.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private final Context context;
	private final TextView textView;
	private final ImageLoader imageLoader = new ImageLoader();

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable holder = new UrlDrawable();
		Drawable cached = imageLoader.loadDrawableAsync(source, new ImageLoader.DrawableCallback() {
			@Override
			public void onDrawableLoaded(Drawable drawable, String url) {
				if (drawable != null) {
					holder.show(drawable);
					textView.setText(textView.getText());
				}
			}
		});
		if (cached != null) {
			holder.show(cached);
		}
		return holder;
	}

	private class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		UrlDrawable() {
			super(context.getResources(), (android.graphics.Bitmap) null);
		}

		void show(Drawable drawable) {
			this.drawable = drawable;
			int width = textView.getWidth() > 0 ? textView.getWidth() : drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicWidth() > 0 ? width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
			drawable.setBounds(0, 0, width, height);
			setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
