/*
 * Opens the violation add screen for the tapped row, passing that row's violation as the extra
 * "violationData".
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class ViolationItemClickListener implements AdapterView.OnItemClickListener {
	final ViolationActivity activity;

	ViolationItemClickListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, ViolationAddActivity.class);
		intent.putExtra("violationData", activity.violations.get(position));
		// Request code 1 identifies this launch when the screen's result comes back to the
		// activity.
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
