/*
 * Subclass of the post screen. After the post is shown, it copies the author id and name view into
 * its own fields and routes name clicks to MyShowDetailActivityV1ClickListener; showActionPopup
 * builds the same one-item friend menu with a V1 dialog listener.
 */
package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.menu.ActionMenuItem;
import com.belvenix.menu.ActionPopupMenu;
import com.belvenix.menu.ShareMenu;
import com.belvenix.shakeshakehz.R;

/**
 * 新版麦秀作品详情：同一作品页，点作者名弹出操作菜单（加好友）
 */
public class MyShowDetailActivity_V1 extends MyShowDetailActivity {
	/** 作者 id，作品加载后才有 */
	String uid;
	View nameView;

	@Override
	void showPost() {
		super.showPost();
		uid = userId;
		nameView = userNameView;
		// Replaces the listener set in onCreate.
		nameView.setOnClickListener(new MyShowDetailActivityV1ClickListener(this));
	}

	void showActionPopup(View anchor, String uid) {
		ShareMenu menu = new ActionPopupMenu(this);
		menu.setTag(uid);
		menu.addItem(new ActionMenuItem(this, R.drawable.ic_action_friend_pressed, "加好友"));
		menu.setItemListener(new MyShowDetailActivityV1DialogListener(this));
		menu.show(anchor);
	}
}
