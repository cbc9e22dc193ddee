/*
 * Fetches the next page of score records when the list stops with its last row visible and no load
 * is running. It stops once page reaches response.info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyScoreRecordScrollListener implements AbsListView.OnScrollListener {

	final MyScoreRecordActivity activity;
	MyScoreRecordScrollListener(MyScoreRecordActivity activity)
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
	        // Example: page 2 with info.num 5 becomes 3. loading is set before the task starts, so
	        // scroll stops during the load start nothing new.
	        this.activity.page = (1 + this.activity.page);
	        this.activity.loading = true;
	        // The footer is added only when the list has no footer.
	        if (this.activity.listView.getFooterViewsCount() == 0)
	          this.activity.listView.addFooterView(this.activity.footerView, null, false);
	        this.activity.new LoadMoreTask().execute();
	    }

	}

}
