/*
 * Removes a picture from the draft: the tapped view's tag is its FrameLayout container, and the
 * container's own tag is a base file name.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindlePicDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindlePicDeleteListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout layout_parent = (FrameLayout) v.getTag();
		activity.pictureLayout.removeView(layout_parent);
		String name = (String) layout_parent.getTag();
		// Both files are deleted from the draft directory, name.jpg and its s_-prefixed copy
		// s_name.jpg.
		ToastUtil.deleteFile(activity.draftDir + name + ".jpg");
		ToastUtil.deleteFile(activity.draftDir + "s_" + name + ".jpg");
	}
}
