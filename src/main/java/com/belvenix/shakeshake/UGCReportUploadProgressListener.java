/*
 * Turns uploaded byte counts into a whole percentage for the report upload task.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.UploadUtil;

class UGCReportUploadProgressListener implements UploadUtil.ProgressCallback {
	final UGCActivity.UploadReportTask task;

	UGCReportUploadProgressListener(final UGCActivity.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long progress) {
		// For example, 512 of 2048 bytes gives 0.25 * 100, reported as 25.
		task.progress((int) ((float) progress / task.contentLength * 100.0F));
	}
}
