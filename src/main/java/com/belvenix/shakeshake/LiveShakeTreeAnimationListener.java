/*
 * Chains the tree animations: when the animation it listens to ends, shakeBg starts the owner's
 * vertical tree animation; start and repeat events are ignored.
 */
package com.belvenix.shakeshake;

import android.view.animation.Animation;

class LiveShakeTreeAnimationListener implements Animation.AnimationListener {
	final LiveShakeActivity owner;

	LiveShakeTreeAnimationListener(LiveShakeActivity owner) {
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
		owner.shakeBg.startAnimation(owner.treeVerticalAnimation);
	}
}
