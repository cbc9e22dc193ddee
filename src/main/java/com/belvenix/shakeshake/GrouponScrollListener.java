/*
 * Loads the next page of orders when the list comes to rest with its last row visible. It shares
 * page, loading, response, listView and footerView with GrouponMyActivity, and it only ever sets
 * loading to true, so while loading is set later scrolls start nothing.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

/***
 *
 *我的订单列表滚动事件
 */
class GrouponScrollListener implements AbsListView.OnScrollListener {
	final GrouponMyActivity owner;

	GrouponScrollListener(GrouponMyActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// For example, with page 2 and info.num 3, one more load runs and page becomes 3,
			// after which this check fails and no further pages load.
			if (!owner.loading && owner.response != null && owner.response.info != null
					&& owner.page < owner.response.info.num) {
				owner.page++;
				owner.loading = true;
				// Checking the footer count keeps the footer from being added twice.
				if (owner.listView.getFooterViewsCount() == 0) {
					owner.listView.addFooterView(owner.footerView, null, false);
				}
				owner.new LoadDataTask().execute();
			}
		}
	}

}
