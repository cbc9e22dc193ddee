package com.belvenix.shakeshake;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SlidingDrawer;

import com.belvenix.shakeshakehz.R;

class AdvertisementDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final AdvertisementShakeActivity activity;

	AdvertisementDrawerOpenListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		// Reacts to the sliding drawer opening by switching the handle to its down-arrow drawable
		// and sliding the title bar up out of view over 200 ms.
		activity.handleButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.shake_report_dragger_down));
		TranslateAnimation an = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
		an.setDuration(200);
		// Fill-after keeps the bar shifted up by its full height once the animation ends, so it
		// stays hidden until the close animation starts from -1.
		an.setFillAfter(true);
		activity.titleBar.startAnimation(an);
	}
}
