/*
 * Closes the video upload task's progress dialog without cancelling the task.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCVideoTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity.UploadVideoTask task;

	UGCVideoTaskDismissListener(final UGCActivity.UploadVideoTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
	}
}
