/*
 * Confirms a picture selection by replacing the application-wide imageItems list with the grid
 * adapter's selected items, then closes ImageGridActivity.
 */
package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.app.MyApplication;
import com.belvenix.response.ImageItem;

import java.util.List;

class ImageGridConfirmListener implements View.OnClickListener {
	final ImageGridActivity owner;

	ImageGridConfirmListener(ImageGridActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		List<ImageItem> imageItems = ((MyApplication) owner.getApplication()).imageItems;
		// Clearing first drops any earlier selection instead of merging it; the order follows the
		// iteration order of the selectedItems map's values.
		imageItems.clear();
		for (ImageItem item : owner.gridAdapter.selectedItems.values()) {
			imageItems.add(item);
		}
		owner.finish();

	}
}
