/*
 * Makes a dialog with no title that holds only a spinner and can't be cancelled; the caller shows
 * and dismisses it.
 */
package com.belvenix.mywidgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs.
 */
public class LoadingDialogs {

	public static Dialog create(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		// The back key can't close the dialog, so every request path must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Both of these return the same dialog as create, under other names.
	 */
	public static Dialog createLoadingDialog(Context context) {
		return create(context);
	}

	public static Dialog createDialog(Context context) {
		return create(context);
	}
}
