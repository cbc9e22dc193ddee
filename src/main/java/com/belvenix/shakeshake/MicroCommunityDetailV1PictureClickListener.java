/*
 * Opens PictureDetailActivity for a tapped picture, sending the activity's image URL list, the
 * tapped view's id and the post title, then plays a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MicroCommunityDetailV1PictureClickListener implements View.OnClickListener {

	final MicroCommunityDetailActivity_V1  activity;

	MicroCommunityDetailV1PictureClickListener(MicroCommunityDetailActivity_V1 activity) {
		this.activity = activity;
	}


	public void onClick(View v)
	{
		// The tapped view's own id is sent as "id", so each picture view's id is what reaches the
		// next screen.
		int id = v.getId();
		Intent intent = new Intent(this.activity, PictureDetailActivity.class);
		intent.putExtra("pics", this.activity.imageUrls);
		intent.putExtra("id", id);
		// detailResponse and its post must be non-null by the time a picture can be tapped, or
		// this throws.
		intent.putExtra("title", this.activity.detailResponse.post.title);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
