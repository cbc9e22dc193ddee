/*
 * Same show-while-not-empty rule as PhoneTextWatcher1, applied to the activity's clearButton3.
 */
package com.belvenix.shakeshake;

import android.widget.ImageView;

class PhoneTextWatcher3 extends PhoneTextWatcher1 {
	PhoneTextWatcher3(InviteFriendActivity activity) {
		super(activity);
	}

	@Override
	ImageView clearButton() {
		return activity.clearButton3;
	}
}
