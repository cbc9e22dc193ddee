/*
 * Removes a picture from UGCActivity's draft, deleting its full-size and "s_" files and hiding the
 * picture strip when it empties.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class UGCRemoveImageClickListener implements View.OnClickListener {
	final UGCActivity activity;

	UGCRemoveImageClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The delete button's tag is the FrameLayout that holds the picture, and that layout's tag
		// is the file's base name.
		FrameLayout item = (FrameLayout) v.getTag();
		activity.pictureContainer.removeView(item);
		String path = (String) item.getTag();
		// Base name "a1" gives draftDir + "a1.jpg" and draftDir + "s_a1.jpg".
		path = activity.draftDir + path + ".jpg";
		String s_path = activity.draftDir + "s_" + ((String) item.getTag())
				+ ".jpg";
		ToastUtil.deleteFile(path);
		ToastUtil.deleteFile(s_path);
		// The strip stays visible only while more than one child remains: 2 children give 1 > 0, 1
		// child hides it.
		if (activity.pictureContainer.getChildCount() - 1 > 0) {
			activity.pictureScroll.setVisibility(View.VISIBLE);
		} else {
			activity.pictureScroll.setVisibility(View.GONE);
		}
	}
}
