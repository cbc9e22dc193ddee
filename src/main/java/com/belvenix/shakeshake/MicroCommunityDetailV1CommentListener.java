package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;
import com.belvenix.menu.ShareMenu;

class MicroCommunityDetailV1CommentListener implements
		ShareMenu.ActionMenuItemListener {
	final MicroCommunityDetailActivity_V1 owner;

	MicroCommunityDetailV1CommentListener(MicroCommunityDetailActivity_V1 owner) {
		this.owner = owner;
	}

	@Override
	public void onMenuItemClick(ShareMenu dialog, int which) {
		// Only item 0 acts. A negative user id goes to login, and any other id asks the menu's
		// user to be friends.
		if (which == 0) {
			// 检测是否登录
			int userId = UserSession.getUserId(owner);
			if (userId < 0) {
				Intent intent = new Intent(owner, LoginActivity.class);
				owner.startActivity(intent);
				owner.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				String content = (String) dialog.getContent();
				owner.new AddFriendTask().execute(content);
			}
		}
	}
}
