/*
 * Closes the dialog, then tells UGCActivity_V1 to delete its draft.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1DelDraftClickListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1DelDraftClickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before delDraft runs.
		dialog.dismiss();
		activity.delDraft();
	}
}
