package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UGCV1ReportTaskDismissListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1.UploadReportTask task;

	UGCV1ReportTaskDismissListener(final UGCActivity_V1.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels the task, so it neither reports nor goes on to the next step, and closes the report task's progress dialog, not the dialog passed in.
		task.cancel(true);
		task.progressDialog.dismiss();
	}
}
