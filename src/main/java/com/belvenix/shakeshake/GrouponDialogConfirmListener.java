package com.belvenix.shakeshake;

import android.content.DialogInterface;

class GrouponDialogConfirmListener implements DialogInterface.OnClickListener {
	final GrouponMyActivity owner;
	private final String actionType;
	private final String actionArg;

	GrouponDialogConfirmListener(GrouponMyActivity owner, String argType,
			String argArg) {
		this.owner = owner;
		actionType = argType;
		actionArg = argArg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Types "1" and "2" share the processing task and "4" completes the order; any other type
		// only closes the dialog.
		if (actionType.equals("1") || actionType.equals("2")) {
			owner.new ProcessOrderTask().execute(actionArg);
		} else if (actionType.equals("4")) {
			owner.new CompleteOrderTask().execute(actionArg);
		}

	}
}
