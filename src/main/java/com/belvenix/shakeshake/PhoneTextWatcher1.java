/*
 * Subclasses reuse the afterTextChanged rule and change only which field clearButton returns, so
 * one watcher class serves each of the activity's number fields. INVISIBLE keeps the button's
 * space in the layout.
 */
package com.belvenix.shakeshake;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/** Shows the first number's clear button only while the number is not empty. */
class PhoneTextWatcher1 implements TextWatcher {
	final InviteFriendActivity activity;

	PhoneTextWatcher1(InviteFriendActivity activity) {
		this.activity = activity;
	}

	ImageView clearButton() {
		return activity.clearButton1;
	}

	@Override
	public void afterTextChanged(Editable s) {
		clearButton().setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
