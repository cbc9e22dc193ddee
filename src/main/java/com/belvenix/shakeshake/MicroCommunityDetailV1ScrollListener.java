/*
 * Pages in more comments for the post detail screen. When the list comes to rest with its last row
 * showing, no load is running and page is below detailResponse.info.num, it advances page, marks
 * loading, shows the footer and starts CommentLoadTask.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MicroCommunityDetailV1ScrollListener implements AbsListView.OnScrollListener {

	final MicroCommunityDetailActivity_V1  activity;

	MicroCommunityDetailV1ScrollListener(MicroCommunityDetailActivity_V1 activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() + 1 == view.getCount()) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.detailResponse != null) && (this.activity.detailResponse.info != null) && (this.activity.page < this.activity.detailResponse.info.num)) {
			// Example: with page 2 and info.num 3 the test passes and page becomes 3; at page 3 it
			// fails, so nothing is asked for past info.num.
			this.activity.page++;
			this.activity.loading = true;
			// The footer is added only when the list has none, so repeated loads don't stack
			// footers.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new CommentLoadTask().execute();
		}
	}
}
