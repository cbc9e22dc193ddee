/*
 * Starts a new LoadServicesTask on the listener's fragment when the delayed refresh fires.
 */
package com.belvenix.myfragment;

class ServiceRefreshRunnable implements Runnable{
	final ServiceRefreshListener listener;
	
	ServiceRefreshRunnable(ServiceRefreshListener listener){
		this.listener=listener;
	}
	
	@Override
	public void run() {
		listener.fragment.new LoadServicesTask().execute();
	}
}
