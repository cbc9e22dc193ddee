package com.belvenix.shakeshake;

/**
 * Starts LoadTask. AsyncTask.execute must be called on the UI thread, so post this only there.
 */
class MicroCommunityListLoadRunnable implements Runnable {

	final MicroCommunityListActivity activity;
	MicroCommunityListLoadRunnable(MicroCommunityListActivity  paramMicroCommunityListActivity)
	  {
	    this.activity = paramMicroCommunityListActivity;
	    
	  }
	public void run()
	{
		MicroCommunityListActivity.LoadTask task = this.activity.new LoadTask();
		task.execute(new Void[0]);
	}
}
