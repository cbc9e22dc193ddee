/*
 * Starts an ActionTask for the friend request in the row whose position is stored as an Integer in
 * the tapped button's tag.
 */
package com.belvenix.shakeshake;

import android.view.View;

class MyFriendsMessageAgreeClickListener implements View.OnClickListener  {

	final MyFriendsMessageActivity activity;

	MyFriendsMessageAgreeClickListener(MyFriendsMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// A null or non-Integer tag throws here.
		int position = (Integer) v.getTag();
		this.activity.new ActionTask().execute(position);
	}

}
