/*
 * Hides the owner's message box when the animation it listens to ends; start and repeat events are
 * ignored.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.view.animation.Animation;

class LiveShakeAnimationEndListener implements Animation.AnimationListener {
	final LiveShakeActivity owner;

	LiveShakeAnimationEndListener(LiveShakeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE also removes the box from layout, unlike INVISIBLE.
		owner.messageBox.setVisibility(View.GONE);
	}
}
