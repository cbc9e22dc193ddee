/*
 * Hands a tapped view's tag to ToastUtil.playVideo, with the UGCActivity as context.
 */
package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.util.ToastUtil;

class UGCVideoPlayClickListener implements View.OnClickListener {
	final UGCActivity activity;

	UGCVideoPlayClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag is the video file's path.
		ToastUtil.playVideo(activity, (String) v.getTag());
	}
}
