/*
 * Reacts to a pull-to-refresh gesture. If no check-out is running, it sets the activity's
 * checkingOut flag and, 300 ms later, starts a refresh runnable; pulls made while the flag is set
 * do nothing.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class AdvertisementShakeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final AdvertisementShakeActivity activity;
	
	AdvertisementShakeRefreshListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}
	
	public void onRefresh()
	{
		if(!activity.checkingOut){
			activity.checkingOut = true;
			new Handler().postDelayed(new AdvertisementShakeRefreshDelayRunnable(this),300);
		}
	}
}
