/*
 * Loads more comments when scrolling stops with the last row visible. It needs a
 * commentListResponse with info, no load underway and page below info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyShowDetailScrollListener implements AbsListView.OnScrollListener {

	final MyShowDetailActivity activity;

	MyShowDetailScrollListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}


	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() + 1 == view.getCount()) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.commentListResponse != null) && (this.activity.commentListResponse.info != null) && (this.activity.page < this.activity.commentListResponse.info.num)) {
			// Example: page 1 with info.num 2 becomes 2, after which the page test fails and
			// loading ends.
			this.activity.page++;
			this.activity.loading = true;
			// The footer is added only while the list has no footer.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new LoadMoreTask().execute();
		}
	}
}
