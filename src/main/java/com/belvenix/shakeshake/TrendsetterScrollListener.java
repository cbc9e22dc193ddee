/*
 * Loads the next page of trendsetter entries when the list comes to rest on its last row, using
 * TrendsetterActivity's page, loading and response state.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class TrendsetterScrollListener implements AbsListView.OnScrollListener {

	final TrendsetterActivity activity;

	TrendsetterScrollListener(final TrendsetterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only after scrolling stops with the final row in view.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// loading stops a second request while one runs; nothing loads before a response with
			// info exists.
			if (!activity.loading && activity.response != null
					&& activity.response.info != null) {
				// info.num is the page count: page 2 of 3 moves to page 3; at page 3 nothing more
				// loads.
				if (activity.page < activity.response.info.num) {
					activity.page++;
					activity.loading = true;
					// The footer is added once, as not selectable.
					if (activity.listView.getFooterViewsCount() == 0) {
						activity.listView.addFooterView(activity.footerView, null,
								false);
					}
					activity.new LoadDataTask().execute();
				}
			}
		}

	}

}
