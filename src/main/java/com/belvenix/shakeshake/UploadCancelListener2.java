package com.belvenix.shakeshake;

import android.content.DialogInterface;

class UploadCancelListener2 implements DialogInterface.OnClickListener {
	final EditMyDataActivity.UploadAvatarTask task;

	UploadCancelListener2(EditMyDataActivity.UploadAvatarTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
	}
}
