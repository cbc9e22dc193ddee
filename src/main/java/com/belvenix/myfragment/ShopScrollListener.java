/*
 * Pages through the shop list: when scrolling stops with the last row visible, it asks the
 * fragment for the next page.
 */
package com.belvenix.myfragment;

import android.widget.AbsListView;

class ShopScrollListener implements AbsListView.OnScrollListener {
	final ShopFragment fragment;

	ShopScrollListener(ShopFragment fragment) {
		this.fragment = fragment;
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
				&& !fragment.loading && fragment.response != null && fragment.response.info != null
				&& fragment.page < fragment.response.info.num) {
			// The page and the loading flag are set before the task starts, so a second idle stop
			// can't start a duplicate. For example, page 2 of num 3 loads page 3, and then 3 < 3
			// stops any further loads.
			fragment.page++;
			fragment.loading = true;
			fragment.new LoadShopsTask().execute();
		}
	}
}
