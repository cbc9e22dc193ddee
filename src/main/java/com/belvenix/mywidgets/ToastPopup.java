/*
 * Builds a centred text popup in the theme colours from the given message and shows it at a chosen
 * spot. The constructor prepares the window once, and showAtLocation shows it and then schedules
 * its closing two seconds later. The delay runs on a Handler created on the calling thread, so
 * that thread needs a Looper, as the main thread has.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

/** A message shown over the screen that closes itself after two seconds, or on a tap outside when focusable. */
public class ToastPopup {
	final PopupWindow popup;

	public ToastPopup(Activity activity, boolean focusable, String message) {
		TextView messageView = new TextView(activity);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(40, 30, 40, 30);
		messageView.setTextColor(activity.getResources().getColor(R.color.whitecolor));
		popup = new PopupWindow(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.theme_color)));
		popup.setOutsideTouchable(focusable);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A tap outside may already have closed the popup within the two seconds, and this
				// check skips a second dismiss in that case.
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
		}, 2000);
	}
}
