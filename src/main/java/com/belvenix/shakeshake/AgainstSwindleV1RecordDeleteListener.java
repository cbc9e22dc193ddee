/*
 * Deletes a recorded clip: the button's tag is its row, whose own tag is the clip's file path, and
 * the list hides when empty.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindleV1RecordDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1RecordDeleteListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout item = (FrameLayout) v.getTag();
		activity.recordList.removeView(item);
		ToastUtil.deleteFile((String) item.getTag());
		// Every child counts as a clip here, so the scroll area hides only when no row is left.
		if (activity.recordList.getChildCount() > 0) {
			activity.recordScrollLayout.setVisibility(View.VISIBLE);
		} else {
			activity.recordScrollLayout.setVisibility(View.GONE);
		}
	}
}
