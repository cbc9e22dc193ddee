/*
 * Removes a recording from the draft: the tapped view's tag is its FrameLayout container, which is
 * taken off the record layout, and the container's tag is the file path deleted.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindleRecordDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindleRecordDeleteListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout layout_parent = (FrameLayout) v.getTag();
		activity.recordLayout.removeView(layout_parent);
		ToastUtil.deleteFile((String) layout_parent.getTag());
	}
}
