package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ViolationTypeSelectListener implements DialogInterface.OnClickListener {
	final ViolationAddActivity activity;

	ViolationTypeSelectListener(ViolationAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes provinces, so the dialog must list that same array in order.
		activity.provinceText.setText(activity.provinces[which]);
	}
}
