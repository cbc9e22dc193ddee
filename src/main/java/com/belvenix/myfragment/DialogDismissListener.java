/*
 * Dismisses the upload task's progress dialog, whichever dialog button was pressed. It holds the
 * task only to reach that dialog.
 */
package com.belvenix.myfragment;

import android.content.DialogInterface;

/* ...................上传头像 .................. */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final UserCenterFragment.AvatarUploadTask uploadTask;
	DialogDismissListener(UserCenterFragment.AvatarUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		uploadTask.progressDialog.dismiss();
	}
}
