package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.belvenix.util.ImageLoader;

/**
 * Gives Html.fromHtml the pictures of an HTML text: an empty one at first, filled in (and the
 * text shown again) once the picture has been fetched.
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
		final LevelListDrawable holder = new LevelListDrawable();
		holder.setBounds(0, 0, 0, 0);
		Drawable loaded = imageLoader.loadDrawableAsync(source, new ImageLoader.DrawableCallback() {
			@Override
			public void onDrawableLoaded(Drawable drawable, String url) {
				fill(holder, drawable);
				textView.setText(textView.getText());
			}
		});
		if (loaded != null) {
			fill(holder, loaded);
		}
		return holder;
	}

	private void fill(LevelListDrawable holder, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		holder.addLevel(1, 1, drawable);
		holder.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		holder.setLevel(1);
	}
}
