/*
 * Closes the dialog, then tells UGCActivity to set up its draft.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCInitDraftClickListener implements DialogInterface.OnClickListener {
	final UGCActivity activity;

	UGCInitDraftClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before initDraft runs.
		dialog.dismiss();
		activity.initDraft();
	}
}
