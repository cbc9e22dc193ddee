/*
 * Turns the video upload's sent byte count into a truncated percent of task.contentLength for
 * task.progress; e.g. 750 of 1000 bytes gives 75.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.ProgressEntity;

class AgainstSwindleV1VideoProgressListener implements ProgressEntity.ProgressCallback {
	final AgainstSwindleActivity_V1.UploadVideoTask task;

	AgainstSwindleV1VideoProgressListener(AgainstSwindleActivity_V1.UploadVideoTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes) {
		task.progress((int) (((float) bytes / (float) task.contentLength) * 100));
	}
}
