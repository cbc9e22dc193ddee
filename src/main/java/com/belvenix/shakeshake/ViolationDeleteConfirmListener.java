package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ViolationDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ViolationAddActivity activity;

	ViolationDeleteConfirmListener(ViolationAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new DeleteViolationTask is created per click, because an AsyncTask instance runs only once.
		activity.new DeleteViolationTask().execute();
	}
}
