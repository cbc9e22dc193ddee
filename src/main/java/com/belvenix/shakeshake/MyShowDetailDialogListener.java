/*
 * Acts on item 0 of the add-friend menu. Without a login it opens LoginActivity with a slide
 * transition; otherwise it runs AddFriendTask with the menu's tag.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.menu.ShareMenu;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

class MyShowDetailDialogListener implements ShareMenu.ActionMenuItemListener {

	final MyShowDetailActivity activity;

	MyShowDetailDialogListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onMenuItemClick(ShareMenu menu, int which)
	{
		// Other item indexes do nothing.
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
				this.activity.new AddFriendTask().execute((String)menu.getTag());
			}
		}
	}
}
