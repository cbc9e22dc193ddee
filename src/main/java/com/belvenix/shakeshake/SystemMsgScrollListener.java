/*
 * Loads the next page of system messages when the list comes to rest on its last row, using
 * SystemMSGActivity's page, loading and response state.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class SystemMsgScrollListener implements AbsListView.OnScrollListener {

	final SystemMSGActivity activity;

	SystemMsgScrollListener(final SystemMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// loading blocks a second request while one runs, and nothing loads before a response
			// with info exists.
			if (!activity.loading && activity.response != null
					&& activity.response.info != null) {
				// info.num is the page count: at page 2 of 3 this moves to page 3; at page 3 it
				// stops.
				if (activity.page < activity.response.info.num) {
					activity.page++;
					activity.loading = true;
					// The footer is added only once and as not selectable.
					if (activity.listView.getFooterViewsCount() == 0) {
						activity.listView.addFooterView(activity.footerView,
								null, false);
					}
					activity.new LoadDataTask().execute();
				}
			}
		}

	}

}
