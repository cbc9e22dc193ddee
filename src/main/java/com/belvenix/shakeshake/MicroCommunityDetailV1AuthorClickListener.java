/*
 * Works like the non-V1 author listener but reads detailResponse. Once that response and its post
 * are loaded, tapping opens the friend menu on the name view for the post's authorid.
 */
package com.belvenix.shakeshake;

import android.view.View;

/**
 * 作者点击事件
 *
 */
class MicroCommunityDetailV1AuthorClickListener implements View.OnClickListener {
	final MicroCommunityDetailActivity_V1 owner;

	MicroCommunityDetailV1AuthorClickListener(MicroCommunityDetailActivity_V1 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.detailResponse != null && owner.detailResponse.post != null) {
			owner.showFriendMenu(owner.nameView, owner.detailResponse.post.authorid);
		}
	}

}
