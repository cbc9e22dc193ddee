/*
 * Same show-while-not-empty rule as PhoneTextWatcher1, applied to the activity's clearButton4.
 */
package com.belvenix.shakeshake;

import android.widget.ImageView;

class PhoneTextWatcher4 extends PhoneTextWatcher1 {
	PhoneTextWatcher4(InviteFriendActivity activity) {
		super(activity);
	}

	@Override
	ImageView clearButton() {
		return activity.clearButton4;
	}
}
