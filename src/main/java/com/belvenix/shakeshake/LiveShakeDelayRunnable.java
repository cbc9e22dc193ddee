/*
 * Second stage of a shake, run 2 s after the trigger. It restarts the frame animation and plays
 * the shake sound when the user's sound setting is on, then hands off to LiveShakeRewardRunnable 2
 * s later.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.view.View;

import com.belvenix.util.UserSession;

class LiveShakeDelayRunnable implements Runnable {
	final LiveShakeTriggerListener owner;

	LiveShakeDelayRunnable(LiveShakeTriggerListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.frameAnimation.stop();
		owner.owner.frameImage.setVisibility(View.VISIBLE);
		owner.owner.frameAnimation.start();

		// 设置播放声音
		if (UserSession.isSoundOn(owner.owner)) {
			owner.owner.soundPool.play(owner.owner.soundId, 1.0f,
					1.0f, 1, 0, 1.0f);
		}

		new Handler().postDelayed(new LiveShakeRewardRunnable(this), 2000);
	}
}
