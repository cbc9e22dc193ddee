/*
 * Dialog button handler for GrouponMyActivity that closes the dialog and does nothing else.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class GrouponDialogDismissListener implements DialogInterface.OnClickListener {
	final GrouponMyActivity owner;

	GrouponDialogDismissListener(GrouponMyActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
