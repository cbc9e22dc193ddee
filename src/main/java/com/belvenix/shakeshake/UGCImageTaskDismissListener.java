package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCImageTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity.UploadImageTask task;

	UGCImageTaskDismissListener(final UGCActivity.UploadImageTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the task's progress dialog, not the dialog passed in.
		task.progressDialog.dismiss();
	}
}
