package com.belvenix.shakeshake;

import android.support.v4.widget.SwipeRefreshLayout;

class ShopRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final ShopActivity_V1 owner;

	ShopRefreshListener(ShopActivity_V1 owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		// loading drops repeat pulls while a page is on its way.
		if (!owner.loading) {
			owner.loading = true;
			owner.new ReloadShopsTask().execute();
		} else {
			owner.swipeRefresh.setRefreshing(false);
		}
	}
}
