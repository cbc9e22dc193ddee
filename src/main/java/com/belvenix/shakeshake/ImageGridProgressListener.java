package com.belvenix.shakeshake;

import com.belvenix.wheel.adapter.ImageGridAdapter;

class ImageGridProgressListener implements ImageGridAdapter.OnSelectCountListener {
	final ImageGridActivity owner;

	ImageGridProgressListener(ImageGridActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCountChanged(int progress) {
		// progress is the selection count, shown on the button as, e.g., 完成(3).
		owner.refreshButton.setText("完成(" + progress + ")");
	}
}
