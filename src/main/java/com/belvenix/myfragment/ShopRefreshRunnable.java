/*
 * Each run starts a new ReloadShopsTask on the listener's fragment.
 */
package com.belvenix.myfragment;

class ShopRefreshRunnable implements Runnable{
	final ShopRefreshListener listener;
	
	ShopRefreshRunnable(ShopRefreshListener listener){
		this.listener=listener;
	}
	
	@Override
	public void run() {
		listener.fragment.new ReloadShopsTask().execute();
	}
}
