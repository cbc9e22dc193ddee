/*
 * Closes the dialog, then tells UGCActivity to delete its draft.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCDelDraftClickListener implements DialogInterface.OnClickListener {
	final UGCActivity activity;

	UGCDelDraftClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before delDraft runs.
		dialog.dismiss();
		activity.delDraft();
	}
}
