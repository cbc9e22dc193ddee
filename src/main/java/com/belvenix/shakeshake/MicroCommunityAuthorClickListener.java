/*
 * Tapping the author opens the friend menu on the name view for the post's authorid; nothing
 * happens until the detail and its post have loaded.
 */
package com.belvenix.shakeshake;

import android.view.View;

class MicroCommunityAuthorClickListener implements View.OnClickListener {
	final MicroCommunityDetailActivity owner;

	MicroCommunityAuthorClickListener(MicroCommunityDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.detail != null && owner.detail.post != null) { 
			owner.showFriendMenu(owner.nameView, owner.detail.post.authorid);
		}
	}

}
