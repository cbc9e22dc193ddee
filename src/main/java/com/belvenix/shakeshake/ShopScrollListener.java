/*
 * Loads the next page of shops from ShopActivity_V1. It checks and sets that activity's shared
 * loading flag, page number and last response, so a new fetch cannot start while loading is set.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class ShopScrollListener implements AbsListView.OnScrollListener {
	final ShopActivity_V1 owner;

	ShopScrollListener(ShopActivity_V1 owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetch the next page when scrolling stops on the last row, until the last page.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !owner.loading && owner.response != null && owner.response.info != null
				&& owner.page < owner.response.info.num) {
			owner.page++;
			owner.loading = true;
			owner.new FetchShopsTask().execute();
		}
	}
}
