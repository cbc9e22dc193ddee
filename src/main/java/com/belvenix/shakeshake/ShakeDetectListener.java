package com.belvenix.shakeshake;

/**
 * A shake while listening: the background shakes, detection pauses and the phone vibrates, then
 * ShakeEffectRunnable spins the gold coins and, 2000 ms later, asks for the points (or for a login).
 */
class ShakeDetectListener implements ShakeListener.OnShakeListener {
	final AudioPlayingActivity activity;

	ShakeDetectListener(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		activity.shakeBackground.startAnimation(activity.horizontalAnim);
		activity.shakeListener.stop();
		activity.startVibrato();
		new ShakeEffectRunnable(this).run();
	}
}
