/*
 * Closes the dialog, then tells UGCActivity_V1 to set up its draft.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1InitDraftClickListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1InitDraftClickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before initDraft runs.
		dialog.dismiss();
		activity.initDraft();
	}
}
