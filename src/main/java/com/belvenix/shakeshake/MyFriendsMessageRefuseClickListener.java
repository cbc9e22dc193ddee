package com.belvenix.shakeshake;

import android.view.View;

class MyFriendsMessageRefuseClickListener implements android.view.View.OnClickListener {

	final MyFriendsMessageActivity activity;

	MyFriendsMessageRefuseClickListener(MyFriendsMessageActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// Each button's tag must be an Integer row position. That position is handed to
		// RefuseTask as its parameter.
		int position = (Integer) v.getTag();
		this.activity.new RefuseTask().execute(position);

	}

}
