package com.belvenix.shakeshake;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SlidingDrawer;

import com.belvenix.shakeshakehz.R;

class AdvertisementDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	final AdvertisementShakeActivity activity;

	AdvertisementDrawerCloseListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		// Reacts to the sliding drawer closing by switching the handle to its up-arrow drawable
		// and sliding the title bar down into place over 200 ms.
		activity.handleButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.shake_report_dragger_up));
		// Y runs from -1 to 0 of the bar's own height, the reverse of the open animation, so the
		// bar slides down from one height above its slot.
		TranslateAnimation an = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(200);
		an.setFillAfter(false);
		activity.titleBar.startAnimation(an);
	}
}
