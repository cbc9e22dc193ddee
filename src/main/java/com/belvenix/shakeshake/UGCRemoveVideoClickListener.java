/*
 * Removes a video from UGCActivity's draft, deleting its ".txt" file and "v_" image and hiding the
 * video strip when it empties.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class UGCRemoveVideoClickListener implements View.OnClickListener {
	final UGCActivity activity;

	UGCRemoveVideoClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The delete button's tag is the FrameLayout for the video, and that layout's tag is the
		// base name.
		FrameLayout item = (FrameLayout) v.getTag();
		activity.videoContainer.removeView(item);
		String path = (String) item.getTag();
		// Base name "a1" gives draftDir + "a1.txt" and draftDir + "v_a1.jpg".
		path = activity.draftDir + path + ".txt";
		String s_path = activity.draftDir + "v_" + ((String) item.getTag())
				+ ".jpg";
		ToastUtil.deleteFile(path);
		ToastUtil.deleteFile(s_path);
		// The strip stays visible only while more than one child remains: 2 children give 1 > 0, 1
		// child hides it.
		if (activity.videoContainer.getChildCount() - 1 > 0) {
			activity.videoScroll.setVisibility(View.VISIBLE);
		} else {
			activity.videoScroll.setVisibility(View.GONE);
		}
	}
}
