package com.belvenix.myfragment;

import android.content.DialogInterface;

/* ...................上传头像 .................. */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final UserCenterFragment.AvatarUploadTask dialogHolder;
	DialogDismissListener(UserCenterFragment.AvatarUploadTask dialog) {
		dialogHolder = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogHolder.progressDialog.dismiss();
	}
}
