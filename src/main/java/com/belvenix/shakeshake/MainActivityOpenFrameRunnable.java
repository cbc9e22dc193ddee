/*
 * Leaves MainActivity for FrameActivity, passing the owner's tvResponse as the "news" extra;
 * finishing MainActivity removes it from the back stack.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.myfragment.FrameActivity;

class MainActivityOpenFrameRunnable implements Runnable {
	final MainActivity owner;

	MainActivityOpenFrameRunnable(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Intent intent = new Intent(owner, FrameActivity.class);
		intent.putExtra("news", owner.tvResponse);
		owner.startActivity(intent);
		owner.finish();
	}
}
