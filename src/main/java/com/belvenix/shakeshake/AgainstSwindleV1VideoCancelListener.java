package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleV1VideoCancelListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity_V1.UploadVideoTask task;

	AgainstSwindleV1VideoCancelListener(AgainstSwindleActivity_V1.UploadVideoTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the progress dialog is dismissed; the upload goes on.
		task.progressDialog.dismiss();
	}
}
