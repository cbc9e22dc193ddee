/*
 * Image callbacks for MainActivity's ad image. Both overloads end in MainActivity.scheduleSplash,
 * so the splash continues whether a bitmap arrives or not.
 */
package com.belvenix.shakeshake;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.c.a.a.c_2;

class MainImageLoadListener extends com.c.a.a.a.a<ImageView> {
	final MainActivity.AdsLoadTask owner;

	MainImageLoadListener(MainActivity.AdsLoadTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void a(ImageView imageView, String imageUri, Bitmap loadedImage,
			c_2 loadedFrom, com.c.a.a.a.b viewAware) {
		// A shown image extends splashDelay by 2000 before scheduling; for example, 3000 becomes
		// 5000.
		owner.activity.splashDelay += 2000;
		imageView.setImageBitmap(loadedImage);

		imageView.setVisibility(View.VISIBLE);
		owner.activity.scheduleSplash();
	}

	@Override
	public void a(ImageView imageView, String imageUri,
			Drawable failedDrawable) {
		// This overload only schedules, so the delay stays unchanged.
		owner.activity.scheduleSplash();
	}

}
