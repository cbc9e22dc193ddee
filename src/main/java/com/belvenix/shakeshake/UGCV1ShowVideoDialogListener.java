/*
 * Opens UGCActivity_V1's video dialog whichever dialog button was pressed.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1ShowVideoDialogListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1ShowVideoDialogListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showVideoDialog();
	}
}
