package com.belvenix.myfragment;

import com.belvenix.util.ProgressEntity;

class ProgressListener implements ProgressEntity.ProgressCallback {
	final UserCenterFragment.AvatarUploadTask progressHolder;
	ProgressListener(UserCenterFragment.AvatarUploadTask dialog) {
		progressHolder = dialog;
	}

	@Override
	public void onProgress(long num) {
		// Float division keeps the fraction: num 512 of contentLength 2048 gives 25.
		progressHolder.postProgress((int) ((num / (float) progressHolder.contentLength) * 100));
	}
}
