/*
 * Dialog item handler that puts the entry of the car type array at the clicked index into the type
 * text.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ViolationCarTypeSelectListener implements DialogInterface.OnClickListener {
	final ViolationAddActivity activity;

	ViolationCarTypeSelectListener(ViolationAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.typeText.setText(activity.carTypes[which]);
	}
}
