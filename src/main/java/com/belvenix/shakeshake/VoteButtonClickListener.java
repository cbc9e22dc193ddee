/*
 * Button handler that opens vote detail, using the tapped view's id as the item index.
 */
package com.belvenix.shakeshake;

import android.view.View;

class VoteButtonClickListener implements View.OnClickListener {
	final VoteActivity activity;

	VoteButtonClickListener(VoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startVoteDetail(v.getId());
	}
}
