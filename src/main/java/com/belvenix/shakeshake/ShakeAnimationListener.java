/*
 * Chains animations: onAnimationEnd starts the activity's verticalAnim on its shakeBackground
 * view, while the start and repeat callbacks stay empty. The animation it follows is whichever one
 * this listener is set on.
 */
package com.belvenix.shakeshake;

import android.view.animation.Animation;

/** The vertical shake of the background follows the horizontal one. */
class ShakeAnimationListener implements Animation.AnimationListener {
	final AudioPlayingActivity activity;

	ShakeAnimationListener(AudioPlayingActivity activity) {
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
		activity.shakeBackground.startAnimation(activity.verticalAnim);
	}
}
