/*
 * Turns upload byte counts into a whole percentage of the task's contentLength and posts it to the
 * upload task.
 */
package com.belvenix.myfragment;

import com.belvenix.util.ProgressEntity;

class ProgressListener implements ProgressEntity.ProgressCallback {
	final UserCenterFragment.AvatarUploadTask uploadTask;
	ProgressListener(UserCenterFragment.AvatarUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onProgress(long num) {
		// Float division keeps the fraction: num 512 of contentLength 2048 gives 25.
		uploadTask.postProgress((int) ((num / (float) uploadTask.contentLength) * 100));
	}
}
