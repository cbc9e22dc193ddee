/*
 * Delayed step of a pull refresh that starts LiveShakeActivity's RefreshTask through the
 * listener's owner.
 */
package com.belvenix.shakeshake;

class LiveRefreshRunnable implements Runnable {
	final LiveRefreshListener owner;

	LiveRefreshRunnable(LiveRefreshListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// do refresh
		owner.owner.new RefreshTask().execute();
	}
}
