/*
 * Loads the next page of the list when scrolling stops with the last row visible. It does nothing
 * while a load is running, before a response with info exists, or once page reaches
 * response.info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MicroCommunityListScrollListener implements AbsListView.OnScrollListener {

	final MicroCommunityListActivity activity;

	MicroCommunityListScrollListener(MicroCommunityListActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() == view.getCount() - 1) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num)) {
			// Example: page 1 with info.num 4 becomes page 2. loading is set before the task
			// starts and is not cleared here, so later scroll stops are ignored until it is reset.
			this.activity.page++;
			this.activity.loading = true;
			// The footer is added only if the list has no footer yet.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new LoadMoreTask().execute();
		}
	}
}
