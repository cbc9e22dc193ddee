/*
 * Closes the report upload task's progress dialog without cancelling the task.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCReportTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity.UploadReportTask task;

	UGCReportTaskDismissListener(final UGCActivity.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
	}
}
