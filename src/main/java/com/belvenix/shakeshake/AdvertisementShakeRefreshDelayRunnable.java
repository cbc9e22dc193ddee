package com.belvenix.shakeshake;

class AdvertisementShakeRefreshDelayRunnable implements Runnable {

	final AdvertisementShakeRefreshListener owner;
	
	AdvertisementShakeRefreshDelayRunnable(AdvertisementShakeRefreshListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// A new CheckOutRefreshTask is created on each run, since an AsyncTask can execute only once.
		owner.activity.new CheckOutRefreshTask().execute();
	}

}
