package com.belvenix.shakeshake;

import com.belvenix.util.ProgressEntity;

class UploadProgressListener2 implements ProgressEntity.ProgressCallback {
	final EditMyDataActivity.UploadAvatarTask task;

	UploadProgressListener2(EditMyDataActivity.UploadAvatarTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes) {
		task.progress((int) (((float) bytes / (float) task.contentLength) * 100));
	}
}
