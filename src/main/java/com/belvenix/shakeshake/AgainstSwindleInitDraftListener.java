/*
 * Dialog button handler that closes the dialog and then has the activity run its draft
 * initialisation, whichever button was pressed.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleInitDraftListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindleInitDraftListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.initDraft();
	}
}
