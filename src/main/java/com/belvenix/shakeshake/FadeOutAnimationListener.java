/*
 * Removes the ad shake screen's message box from the layout when its fade-out animation ends, so
 * the faded box no longer takes space. The start and repeat callbacks do nothing.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.view.animation.Animation;

/** Hides the ad shake screen's message box once its fade-out ends. */
class FadeOutAnimationListener implements Animation.AnimationListener {
	final AdvertisementShakeActivity activity;

	FadeOutAnimationListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.msgBox.setVisibility(View.GONE);
	}
}
