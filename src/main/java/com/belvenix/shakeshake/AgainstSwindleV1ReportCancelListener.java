package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleV1ReportCancelListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity_V1.UploadReportTask task;

	AgainstSwindleV1ReportCancelListener(AgainstSwindleActivity_V1.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the progress dialog is dismissed; the upload goes on.
		task.progressDialog.dismiss();
	}
}
