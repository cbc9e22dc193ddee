package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1ImageTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1.UploadVideoTask task;

	UGCV1ImageTaskDismissListener(final UGCActivity_V1.UploadVideoTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the upload task's progress dialog, not the dialog passed in.
		task.progressDialog.dismiss();
	}
}
