/*
 * Grid item click handler that changes no data itself and only asks the grid adapter to redraw, so
 * its views re-read their current state.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

class ImageGridItemClickListener implements AdapterView.OnItemClickListener {
	final ImageGridActivity owner;

	ImageGridItemClickListener(ImageGridActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		owner.gridAdapter.notifyDataSetChanged();

	}
}
