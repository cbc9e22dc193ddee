/*
 * Opens the picture detail screen for a tapped thumbnail, passing type "ugc" and the view's string
 * tag as the picture.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

class AgainstSwindlePicClickListener implements View.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindlePicClickListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(activity, ShopDetailPicActivity.class);
		it.putExtra("type", "ugc");
		it.putExtra("pic", (String) v.getTag());
		activity.startActivity(it);
	}
}
