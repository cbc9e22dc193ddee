/*
 * Toggles the violation list adapter's selected index by the tapped view's id and then redraws the
 * list.
 */
package com.belvenix.shakeshake;

import android.view.View;

class ViolationFilterClickListener implements View.OnClickListener {
	final ViolationActivity activity;

	ViolationFilterClickListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping the selected id again clears the selection; for example tapping id 3 twice gives
		// 3 and then -1.
		activity.adapter.setSelectedIndex(v.getId() == activity.adapter
				.getSelectedIndex() ? -1 : v.getId());
		activity.adapter.notifyDataSetChanged();
	}
}
