/*
 * Opens UGCActivity's video dialog whichever dialog button was pressed.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCShowVideoDialogListener implements DialogInterface.OnClickListener {
	final UGCActivity activity;

	UGCShowVideoDialogListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showVideoDialog();
	}
}
