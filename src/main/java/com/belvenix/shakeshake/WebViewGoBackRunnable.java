/*
 * Runnable that moves the activity's web view back one history entry.
 */
package com.belvenix.shakeshake;

class WebViewGoBackRunnable implements Runnable {
	final WebViewPlayActivity activity;

	WebViewGoBackRunnable(WebViewPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.webView.goBack();
	}
}
