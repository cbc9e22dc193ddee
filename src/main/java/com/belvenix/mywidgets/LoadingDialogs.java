package com.belvenix.mywidgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The small spinning dialog shown while a request runs. */
public class LoadingDialogs {
	public static Dialog create(Context c) {
		Dialog dialog = new Dialog(c);
		dialog.setContentView(new ProgressBar(c));
		dialog.setCancelable(true);
		return dialog;
	}

	public static Dialog createLoadingDialog(Context c) {
		return create(c);
	}

	public static Dialog createDialog(Context c) {
		return create(c);
	}
}
