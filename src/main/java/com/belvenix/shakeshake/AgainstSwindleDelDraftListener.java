/*
 * Dialog button handler that closes the dialog and then has the activity delete its draft,
 * whichever button was pressed.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleDelDraftListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindleDelDraftListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.delDraft();
	}
}
