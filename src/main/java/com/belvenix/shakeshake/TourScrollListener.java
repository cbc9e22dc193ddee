/*
 * Loads the next page of tour entries when the list comes to rest on its last row, using
 * TourActivity's page, loading and response state.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class TourScrollListener implements AbsListView.OnScrollListener {

	final TourActivity activity;

	TourScrollListener(final TourActivity activity) {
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
				// info.num is the page count: page 1 of 2 moves to page 2, then loading ends.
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
