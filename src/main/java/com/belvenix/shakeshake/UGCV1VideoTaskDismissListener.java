package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1VideoTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1.UploadVideoTask task;

	UGCV1VideoTaskDismissListener(final UGCActivity_V1.UploadVideoTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels the task, so it neither reports nor goes on to the next step, and closes the upload task's progress dialog, not the dialog passed in.
		task.cancel(true);
		task.progressDialog.dismiss();
	}
}
