/*
 * Each run creates and executes a new LoadTask on the list activity, so the runnable can be posted
 * more than once.
 */
package com.belvenix.shakeshake;

class MicroCommunityListLoadRunnable implements Runnable {

	final MicroCommunityListActivity activity;

	MicroCommunityListLoadRunnable(MicroCommunityListActivity activity) {
		this.activity = activity;
	}

	public void run()
	{
		this.activity.new LoadTask().execute();
	}
}
