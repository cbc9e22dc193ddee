/*
 * When the animation this listener is attached to ends, it starts the activity's vertical
 * animation on the background view, so the two animations run one after the other.
 */
package com.belvenix.shakeshake;

import android.view.animation.Animation;

class AdvertisementAnimationListener implements Animation.AnimationListener {
	final AdvertisementShakeActivity activity;

	AdvertisementAnimationListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.bgView.startAnimation(activity.verticalAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
