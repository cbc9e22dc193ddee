package com.belvenix.shakeshake;

import android.view.View;

class MyFriendsMessageOtherClickListener implements android.view.View.OnClickListener {

	final MyFriendsMessageActivity activity;
	MyFriendsMessageOtherClickListener(MyFriendsMessageActivity  paramMyFriendsMessageActivity)
	  {
	    this.activity = paramMyFriendsMessageActivity;
	    
	  }
	
	
	@Override
	public void onClick(View v) {
		// Each button's tag must be an Integer row position. That position is handed to
		// OtherActionTask as its parameter.
		int position = ((Integer)v.getTag()).intValue();
		MyFriendsMessageActivity.OtherActionTask otherActionTask = this.activity.new OtherActionTask();
		otherActionTask.execute(position);

	}

}
