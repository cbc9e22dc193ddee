/*
 * Starts MainActivity's AdsLoadTask with an empty Boolean array as its arguments.
 */
package com.belvenix.shakeshake;

class MainActivityLoadRunnable implements Runnable {
	final MainActivity owner;

	MainActivityLoadRunnable(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.new AdsLoadTask().execute(new Boolean[0]);
	}
}
