/*
 * Removes a picture from UGCActivity_V1's draft, deleting its full-size and "s_" files and hiding
 * the picture strip when it empties.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class UGCV1RemoveImageClickListener implements View.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1RemoveImageClickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The delete button's tag is the FrameLayout holding the picture, and that layout's tag is
		// the file's base name.
		FrameLayout item = (FrameLayout) v.getTag();
		activity.picContainer.removeView(item);
		String path = (String) item.getTag();
		// Base name "a1" gives draftDir + "a1.jpg" and draftDir + "s_a1.jpg".
		path = activity.draftDir + path + ".jpg";
		String s_path = activity.draftDir + "s_" + ((String) item.getTag())
				+ ".jpg";
		ToastUtil.deleteFile(path);
		ToastUtil.deleteFile(s_path);
		// Visible only while more than one child remains: 2 children give 1 > 0, 1 child hides the
		// strip.
		if (activity.picContainer.getChildCount() - 1 > 0) {
			activity.picScroll.setVisibility(View.VISIBLE);
		} else {
			activity.picScroll.setVisibility(View.GONE);
		}
	}
}
