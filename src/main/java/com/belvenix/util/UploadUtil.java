package com.belvenix.util;

/**
 * Upload helpers: the progress callback the report screens hand to ProgressEntity.
 */
public class UploadUtil {

	public interface ProgressCallback extends ProgressEntity.ProgressCallback {
	}
}
