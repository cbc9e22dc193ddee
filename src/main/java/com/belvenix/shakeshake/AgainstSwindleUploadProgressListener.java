/*
 * Turns byte counts reported during the upload into a whole percentage for the task.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.ProgressEntity;

class AgainstSwindleUploadProgressListener implements ProgressEntity.ProgressCallback {
	final AgainstSwindleActivity.UploadTask task;

	AgainstSwindleUploadProgressListener(AgainstSwindleActivity.UploadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes) {
		// Float division avoids integer truncation; for example 512 of 2048 bytes gives 0.25,
		// times 100 is 25.
		task.progress((int) (((float) bytes / (float) task.contentLength) * 100));
	}
}
