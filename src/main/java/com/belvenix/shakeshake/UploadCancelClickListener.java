/*
 * Dialog button handler for the upload that dismisses the task's progress dialog, whichever button
 * was pressed, and does nothing else.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UploadCancelClickListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity.UploadTask task;

	UploadCancelClickListener(AgainstSwindleActivity.UploadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
	}
}
