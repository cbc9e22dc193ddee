/*
 * Wraps the stream passed to writeTo in a counting filter, so each byte the multipart body writes
 * is passed through, added to a tally, and reported to the callback after every write. The second
 * constructor adapts a ProgressListener into a ProgressCallback.
 */
package com.belvenix.util;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart upload that reports how many bytes it has sent so far.
 */
public class ProgressEntity extends MultipartEntity {

	public interface ProgressCallback {
		void onProgress(long bytes);
	}

	public interface ProgressListener {
		void transferred(long bytes);
	}

	private final ProgressCallback callback;

	public ProgressEntity(ProgressCallback callback) {
		this.callback = callback;
	}

	public ProgressEntity(final ProgressListener listener) {
		this(new ProgressCallback() {
			public void onProgress(long bytes) {
				listener.transferred(bytes);
			}
		});
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			// The tally starts at zero on each writeTo call.
			long sent;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writing the whole chunk straight to the wrapped stream gives one callback per
				// chunk. The inherited array write would instead loop through write(int) byte by
				// byte.
				out.write(b, off, len);
				sent += len;
				callback.onProgress(sent);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				callback.onProgress(++sent);
			}
		});
	}
}
