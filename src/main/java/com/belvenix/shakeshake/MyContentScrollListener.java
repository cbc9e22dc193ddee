/*
 * Loads another page of the user's content when the list stops with its last row visible and page
 * is still below response.info.num. A load already running blocks the request.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyContentScrollListener implements AbsListView.OnScrollListener {

	final MyContentActivity activity;

	MyContentScrollListener(MyContentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() == view.getCount() - 1) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num)) {
			// Example: page 3 with info.num 5 becomes 4. loading stays true until cleared outside
			// this class, which stops duplicate requests.
			this.activity.page++;
			this.activity.loading = true;
			// A footer is added only when none is present.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new LoadMoreTask().execute();
		}

	}

}
