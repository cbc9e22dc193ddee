/*
 * Same show-while-not-empty rule as PhoneTextWatcher1, applied to the activity's clearButton2.
 */
package com.belvenix.shakeshake;

import android.widget.ImageView;

class PhoneTextWatcher2 extends PhoneTextWatcher1 {
	PhoneTextWatcher2(InviteFriendActivity activity) {
		super(activity);
	}

	@Override
	ImageView clearButton() {
		return activity.clearButton2;
	}
}
