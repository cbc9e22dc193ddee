/*
 * Dismisses the dialog on click and notifies the owning UpdateChecker without setting its
 * confirmed flag.
 */
package com.belvenix.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;


	DismissClickListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.onDialogClosed();
	}

}
