/*
 * Turns the count of bytes uploaded so far into a whole percent for the report task.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.UploadUtil;

class UGCV1ReportUploadProgressListener implements UploadUtil.ProgressCallback {
	final UGCActivity_V1.UploadReportTask task;

	UGCV1ReportUploadProgressListener(final UGCActivity_V1.UploadReportTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long progress) {
		// Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100, which is 25.
		task.progress((int) ((float) progress / task.contentLength * 100.0F));
	}
}
