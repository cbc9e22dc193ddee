/*
 * Opens the full-size picture viewer with all of the post's image URLs, the clicked view's id and
 * the post title.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MicroCommunityPictureClickListener implements View.OnClickListener {
	final MicroCommunityDetailActivity owner;

	MicroCommunityPictureClickListener(MicroCommunityDetailActivity owner) {
		this.owner = owner;
	}

   	@Override 
	public void onClick(View view) {
		 // The clicked view's own id is sent as "id", so image views must carry the ids the viewer
		 // expects.
		 int id=view.getId();
		// 进入大图显示界面
		Intent intent = new Intent(owner, PictureDetailActivity.class);
		intent.putExtra("pics", owner.imageUrls);
		intent.putExtra("id", id);
		// detail and its post must be loaded before a click, because they are read without a null
		// check.
		intent.putExtra("title", owner.detail.post.title);
		owner.startActivity(intent);
		owner.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
