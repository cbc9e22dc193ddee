/*
 * First stage of a shake: it starts the horizontal tree animation, stops shake detection,
 * vibrates, and queues LiveShakeDelayRunnable 2 s later.
 */
package com.belvenix.shakeshake;

import android.os.Handler;

class LiveShakeTriggerListener implements ShakeListener.OnShakeListener {
	final LiveShakeActivity owner;

	LiveShakeTriggerListener(LiveShakeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onShake() {
		owner.shakeBg.startAnimation(owner.treeHorizontalAnimation);
		owner.shakeListener.stop();
		owner.startVibrato();
		new Handler().postDelayed(new LiveShakeDelayRunnable(this), 2000);
	}
}
