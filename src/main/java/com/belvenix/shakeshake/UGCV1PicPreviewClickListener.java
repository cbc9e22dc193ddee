/*
 * Opens ShopDetailPicActivity in "ugc" mode for the picture whose value is stored as the clicked
 * view's tag.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

class UGCV1PicPreviewClickListener implements View.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1PicPreviewClickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a String; any other type makes this cast throw.
		String data = (String) v.getTag();
		Intent intent = new Intent(activity, ShopDetailPicActivity.class);
		intent.putExtra("type", "ugc");
		intent.putExtra("pic", data);
		activity.startActivity(intent);
	}
}
