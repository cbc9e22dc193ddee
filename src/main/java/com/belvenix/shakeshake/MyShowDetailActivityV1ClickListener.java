package com.belvenix.shakeshake;

import android.view.View;

class MyShowDetailActivityV1ClickListener implements View.OnClickListener {

	final com.belvenix.shakeshake.MyShowDetailActivity_V1 activity;
	MyShowDetailActivityV1ClickListener(MyShowDetailActivity_V1  paramMyShowDetailActivity)
	  {
	    activity = paramMyShowDetailActivity;
	  }
	
	
	public void onClick(View paramView)
	{
		// Ignored while uid is null. Otherwise the popup is shown for nameView and uid.
		if (activity.uid != null) {
			activity.showActionPopup(activity.nameView, activity.uid);
        }
	}
}
