/*
 * Reports avatar upload progress to task.progress as a truncated percent of task.contentLength;
 * e.g. 1 of 3 bytes gives 33.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.ProgressEntity;

class AvatarUploadProgressListener implements ProgressEntity.ProgressCallback {
	final EditMyDataActivity.UploadAvatarTask task;

	AvatarUploadProgressListener(EditMyDataActivity.UploadAvatarTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes) {
		task.progress((int) (((float) bytes / (float) task.contentLength) * 100));
	}
}
