package com.belvenix.myfragment;

import com.belvenix.util.ProgressEntity;

class ProgressListener implements ProgressEntity.ProgressCallback {
	final ProfileFragment.AvatarUploadTask progressHolder;
	ProgressListener(ProfileFragment.AvatarUploadTask dialog) {
		progressHolder = dialog;
	}

	@Override
	public void onProgress(long num) {
		// Float division keeps the fraction: num 512 of totalSize 2048 gives 25.
		progressHolder.publishProgress((int) ((num / (float) progressHolder.totalSize) * 100));
	}
}
