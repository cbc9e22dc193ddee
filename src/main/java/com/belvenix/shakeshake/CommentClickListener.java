/*
 * Checks and sends a comment typed in AudioPlayingActivity; the trimmed text is stored in the
 * activity's commentMessage before its SendCommentTask starts.
 */
package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

/** Sends the typed comment; an empty one is refused. */
class CommentClickListener implements View.OnClickListener {
	final AudioPlayingActivity activity;

	CommentClickListener(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.commentMessage = activity.commentInput.getText().toString().trim();
		// Input of only whitespace trims to empty and is refused too.
		if ("".equals(activity.commentMessage)) {
			ToastUtil.showToast(activity, activity.getString(R.string.enterreply));
			return;
		}
		activity.new SendCommentTask().execute();
	}
}
