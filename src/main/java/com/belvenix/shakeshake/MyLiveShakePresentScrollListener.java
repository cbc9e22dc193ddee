/*
 * Fetches the next page of live-shake presents when the list comes to rest at its last row. It
 * needs a response with info, no load underway and page below info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyLiveShakePresentScrollListener implements AbsListView.OnScrollListener {

	final MyLiveShakePresentActivity activity;
	MyLiveShakePresentScrollListener(MyLiveShakePresentActivity activity)
	  {
	    this.activity = activity;
	  }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // load the next page once the list is scrolled to its end and comes to rest
		 if ((view.getLastVisiblePosition() == -1 + view.getCount()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num))
		    {
		        // Example: page 4 with info.num 6 becomes 5. On an empty list the last position is
		        // -1 and the count is 0, so the end test can pass then too.
		        this.activity.page = (1 + this.activity.page);
		        this.activity.loading = true;
		        // Guarding on the footer count keeps repeated loads from adding the footer twice.
		        if (this.activity.listView.getFooterViewsCount() == 0)
		          this.activity.listView.addFooterView(this.activity.footerView, null, false);
		        this.activity.new LoadMoreTask().execute();
		    }

	}

}
