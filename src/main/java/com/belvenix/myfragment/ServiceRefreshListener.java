/*
 * Handles pull-to-refresh on ServiceFragment: unless a load is already running, it sets the
 * refreshing flag and runs ServiceRefreshRunnable 300 ms later.
 */
package com.belvenix.myfragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class ServiceRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	final ServiceFragment fragment;
	
	ServiceRefreshListener(ServiceFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onRefresh() {
		if(!fragment.refreshing){
			fragment.refreshing=true;
			Handler handler=new Handler();
			handler.postDelayed(new ServiceRefreshRunnable(this), 300);
		}
	}
}
