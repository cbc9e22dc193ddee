/*
 * Handles the discard button of the draft prompt: it closes the dialog, then has the activity
 * delete its draft through delDraft.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleV1DraftDiscardListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1DraftDiscardListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.delDraft();
	}
}
