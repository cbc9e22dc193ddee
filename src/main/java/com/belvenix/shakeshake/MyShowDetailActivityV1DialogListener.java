/*
 * Handles the menu shown for a user. Item 0 sends someone who is not logged in to LoginActivity;
 * otherwise it starts AddFriendTask with the menu's String tag.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.menu.ShareMenu;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

class MyShowDetailActivityV1DialogListener implements com.belvenix.menu.ShareMenu.ActionMenuItemListener {

	final MyShowDetailActivity_V1 activity;

	MyShowDetailActivityV1DialogListener(MyShowDetailActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuItemClick(ShareMenu menu, int which) {
		// Any item other than 0 is ignored.
		if (which == 0)
		{
			// a negative user id means nobody is logged in
			if (UserSession.getUserId(this.activity) < 0)
			{
				Intent intent = new Intent(this.activity, LoginActivity.class);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else
			{
				// The menu's tag must be a String, or this cast throws.
				activity.new AddFriendTask().execute((String)menu.getTag());
			}
		}
	}
}
