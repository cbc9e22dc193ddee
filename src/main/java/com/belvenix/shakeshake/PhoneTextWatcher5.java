/*
 * Same show-while-not-empty rule as PhoneTextWatcher1, applied to the activity's clearButton5.
 */
package com.belvenix.shakeshake;

import android.widget.ImageView;

class PhoneTextWatcher5 extends PhoneTextWatcher1 {
	PhoneTextWatcher5(InviteFriendActivity activity) {
		super(activity);
	}

	@Override
	ImageView clearButton() {
		return activity.clearButton5;
	}
}
