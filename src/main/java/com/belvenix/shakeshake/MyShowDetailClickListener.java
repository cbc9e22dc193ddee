/*
 * Shows the add-friend menu anchored to the user name view; the tap is ignored while userId is
 * null.
 */
package com.belvenix.shakeshake;

import android.view.View;

class MyShowDetailClickListener implements View.OnClickListener {

	final MyShowDetailActivity activity;

	MyShowDetailClickListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}


	public void onClick(View view)
	{
		if (this.activity.userId != null) {
			this.activity.showAddFriendMenu(this.activity.userNameView, this.activity.userId);
		}
	}
}
