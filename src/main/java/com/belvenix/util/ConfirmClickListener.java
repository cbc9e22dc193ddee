/*
 * Dismisses the dialog on click and reports a confirmed close to the owning UpdateChecker.
 */
package com.belvenix.util;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;


	ConfirmClickListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Set first so that onDialogClosed already sees it as true.
		owner.confirmed= true;
		owner.onDialogClosed();
	}

}
