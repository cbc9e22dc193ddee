package com.belvenix.shakeshake;

import com.belvenix.wheel.adapter.ImageGridAdapter;

class ImageGridSelectCountListener implements ImageGridAdapter.OnSelectCountListener {
	final ImageGridActivity owner;

	ImageGridSelectCountListener(ImageGridActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCountChanged(int count) {
		// The selection count, shown on the button as, e.g., 完成(3).
		owner.doneButton.setText("完成(" + count + ")");
	}
}
