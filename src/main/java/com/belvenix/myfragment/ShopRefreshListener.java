/*
 * Handles pull-to-refresh on ShopFragment: unless a load is running, it sets the fragment's
 * loading flag and posts ShopRefreshRunnable to run 300 ms later.
 */
package com.belvenix.myfragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class ShopRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	final ShopFragment fragment;
	
	ShopRefreshListener(ShopFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onRefresh() {
		if(!fragment.loading){
			fragment.loading=true;
			Handler handler=new Handler();
			handler.postDelayed(new ShopRefreshRunnable(this), 300);
		}
	}
}
