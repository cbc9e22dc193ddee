/*
 * Shows the action popup for the displayed user, anchored to the activity's name view; the tap is
 * ignored while uid is null.
 */
package com.belvenix.shakeshake;

import android.view.View;

class MyShowDetailActivityV1ClickListener implements View.OnClickListener {

	final com.belvenix.shakeshake.MyShowDetailActivity_V1 activity;

	MyShowDetailActivityV1ClickListener(MyShowDetailActivity_V1 activity) {
		this.activity = activity;
	}


	public void onClick(View view)
	{
		if (activity.uid != null) {
			activity.showActionPopup(activity.nameView, activity.uid);
		}
	}
}
