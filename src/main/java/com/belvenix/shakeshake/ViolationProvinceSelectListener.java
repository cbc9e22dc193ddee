/*
 * Dialog item handler that puts the entry of the provinces array at the clicked index into the
 * province text.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ViolationProvinceSelectListener implements DialogInterface.OnClickListener {
	final ViolationAddActivity activity;

	ViolationProvinceSelectListener(ViolationAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.provinceText.setText(activity.provinces[which]);
	}
}
