/*
 * Loads the next page of friends when the list stops at its last row. It does nothing while a load
 * runs or once page reaches response.info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyFriendsScrollListener implements AbsListView.OnScrollListener {

	final MyFriendsActivity activity;

	MyFriendsScrollListener(MyFriendsActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() == view.getCount() - 1) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num)) {
			// Example: page 1 with info.num 3 becomes 2. loading is raised first, so the next
			// scroll stop is ignored until it is cleared.
			this.activity.page++;
			this.activity.loading = true;
			// The footer is added only if no footer exists yet.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new LoadMoreTask().execute();
		}

	}

}
