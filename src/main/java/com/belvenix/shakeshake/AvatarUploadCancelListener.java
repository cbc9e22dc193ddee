/*
 * Hides the avatar upload's progress dialog when its button is pressed; the upload task itself
 * keeps running.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AvatarUploadCancelListener implements DialogInterface.OnClickListener {
	final EditMyDataActivity.UploadAvatarTask task;

	AvatarUploadCancelListener(EditMyDataActivity.UploadAvatarTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
	}
}
