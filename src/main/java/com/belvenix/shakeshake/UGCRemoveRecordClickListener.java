/*
 * Deletes one recording from UGCActivity: the clicked view's tag is the recording's FrameLayout,
 * whose own tag is its file path, so the view is removed and then the file deleted.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class UGCRemoveRecordClickListener implements View.OnClickListener {
	final UGCActivity activity;

	UGCRemoveRecordClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout item = (FrameLayout) v.getTag();
		activity.recordContainer.removeView(item);
		String path = (String) item.getTag();
		ToastUtil.deleteFile(path);
		// The scroll row stays visible only while at least one recording is left in the container.
		if (activity.recordContainer.getChildCount() > 0) {
			activity.recordScroll.setVisibility(View.VISIBLE);
		} else {
			activity.recordScroll.setVisibility(View.GONE);
		}
	}
}
