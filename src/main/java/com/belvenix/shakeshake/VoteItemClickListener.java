/*
 * List item handler that opens vote detail for the tapped row, passing the adapter position
 * straight through as the index.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

class VoteItemClickListener implements AdapterView.OnItemClickListener {
	final VoteActivity activity;

	VoteItemClickListener(VoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.startVoteDetail(position);
	}
}
