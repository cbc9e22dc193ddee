/*
 * Tapping a picture opens ShopDetailPicActivity with type "ugc" and, as "pic", the String stored
 * as the tapped view's tag.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

class AgainstSwindleV1PicClickListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1PicClickListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(activity, ShopDetailPicActivity.class);
		it.putExtra("type", "ugc");
		// A tag that is not a String makes this cast throw.
		it.putExtra("pic", (String) v.getTag());
		activity.startActivity(it);
	}
}
