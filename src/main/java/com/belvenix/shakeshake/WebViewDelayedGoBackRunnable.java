/*
 * Runnable that steps the activity's web view back one history entry when run.
 */
package com.belvenix.shakeshake;

class WebViewDelayedGoBackRunnable implements Runnable {
	final WebViewPlayActivity activity;

	WebViewDelayedGoBackRunnable(WebViewPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.webView.goBack();
	}
}
