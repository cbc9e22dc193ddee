/*
 * Plays the shake feedback, an animation and an optional sound, then schedules the login check two
 * seconds later.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.view.View;

import com.belvenix.util.UserSession;

class ShakeEffectRunnable implements Runnable {
	final ShakeDetectListener owner;

	ShakeEffectRunnable(final ShakeDetectListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Stopping before starting makes each shake replay the animation.
		owner.activity.shakeAnimation.stop();
		owner.activity.animView.setVisibility(View.VISIBLE);
		owner.activity.shakeAnimation.start();
		if (UserSession.isSoundOn(owner.activity)) {
			// Full volume on both channels, priority 1, no loop, normal rate.
			owner.activity.soundPool.play(owner.activity.soundId, 1, 1, 1, 0, 1.0f);
		}
		// Handler() binds to the calling thread's looper, so the check runs on that thread.
		new Handler().postDelayed(new DelayedLoginCheckRunnable(this), 2000);
	}

}
