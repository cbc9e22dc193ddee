/*
 * Loads more friend messages when scrolling stops with the last row visible, provided no load is
 * running and page is below response.info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyFriendsMessageScrollListener implements AbsListView.OnScrollListener {

	final MyFriendsMessageActivity activity;

	MyFriendsMessageScrollListener(MyFriendsMessageActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((view.getLastVisiblePosition() == view.getCount() - 1) && (scrollState == SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num)) {
			// Example: page 2 with info.num 2 fails the test above, so no load starts; page 1
			// becomes 2 here.
			this.activity.page++;
			this.activity.loading = true;
			// The footer is added only when the list has none, so it never appears twice.
			if (this.activity.listView.getFooterViewsCount() == 0)
				this.activity.listView.addFooterView(this.activity.footerView, null, false);
			this.activity.new LoadMoreTask().execute();
		}

	}

}
