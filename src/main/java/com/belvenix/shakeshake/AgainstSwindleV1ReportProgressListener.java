/*
 * Turns the report upload's sent byte count into a whole percent of task.contentLength for
 * task.progress; e.g. 300 of 1200 bytes gives 25.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.ProgressEntity;

class AgainstSwindleV1ReportProgressListener implements ProgressEntity.ProgressCallback {
	final AgainstSwindleActivity_V1.UploadReportTask task;

	AgainstSwindleV1ReportProgressListener(AgainstSwindleActivity_V1.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes) {
		task.progress((int) (((float) bytes / (float) task.contentLength) * 100));
	}
}
