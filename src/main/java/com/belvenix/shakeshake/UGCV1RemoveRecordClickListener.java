/*
 * Removes a recording on UGCActivity_V1: the clicked view's tag holds the recording's FrameLayout,
 * and that frame's tag holds the file path, so both the view and the file go.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class UGCV1RemoveRecordClickListener implements View.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1RemoveRecordClickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout item = (FrameLayout) v.getTag();
		activity.recordContainer.removeView(item);
		String path = (String) item.getTag();
		ToastUtil.deleteFile(path);
		// Once the last recording is removed, the scroll row is hidden.
		if (activity.recordContainer.getChildCount() > 0) {
			activity.recordScroll.setVisibility(View.VISIBLE);
		} else {
			activity.recordScroll.setVisibility(View.GONE);
		}
	}
}
