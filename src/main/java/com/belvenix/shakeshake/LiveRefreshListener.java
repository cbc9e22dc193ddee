/*
 * Swipe-to-refresh handler that sets the owner's loading flag and runs LiveRefreshRunnable 300 ms
 * later; a pull made while loading is set is ignored.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class LiveRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final LiveShakeActivity owner;

	LiveRefreshListener(LiveShakeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		if (!owner.loading) {
			owner.loading = true;
			new Handler().postDelayed(new LiveRefreshRunnable(this), 300);
		}
	}
}
