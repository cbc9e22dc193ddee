package com.belvenix.shakeshake;

import android.os.Handler;
import android.view.View;

import com.belvenix.util.UserSession;

/**
 * A shake while listening: the background shakes, detection pauses and the phone vibrates; 2000 ms
 * later the gold coins spin (with the sound if it is on) and the points are asked for.
 */
class ShakeDetectListener implements ShakeListener.OnShakeListener, Runnable {
	final AudioPlayingActivity activity;

	ShakeDetectListener(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		activity.shakeBackground.startAnimation(activity.horizontalAnim);
		activity.shakeListener.stop();
		activity.startVibrato();
		new Handler().postDelayed(this, 2000);
	}

	@Override
	public void run() {
		activity.shakeAnimation.stop();
		activity.goldIcon.setVisibility(View.VISIBLE);
		activity.shakeAnimation.start();
		if (UserSession.isSoundOn(activity)) {
			activity.soundPool.play(activity.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if (!activity.paused) {
			activity.new ShakeScoreTask().execute();
		}
	}
}
