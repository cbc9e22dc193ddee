/*
 * Fetches the next page of coupon records when the list comes to rest at its last row. It needs a
 * response with info, no load in progress, and page below info.num.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyCouponRecordScrollListener implements AbsListView.OnScrollListener {

	final MyCouponRecordActivity activity;
	MyCouponRecordScrollListener(MyCouponRecordActivity activity)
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
	      // Example: page 1 with info.num 2 becomes 2; the next stop at the end then fails the
	      // page test, so no third request is made.
	      this.activity.page = (1 + this.activity.page);
	      this.activity.loading = true;
	      // The footer is added only once, however many pages load.
	      if (this.activity.listView.getFooterViewsCount() == 0)
	        this.activity.listView.addFooterView(this.activity.footerView, null, false);
	      // A fresh LoadMoreTask is built for each page because an AsyncTask instance runs only
	      // once.
	      MyCouponRecordActivity.LoadMoreTask task = this.activity.new LoadMoreTask();
	      task.execute();
	    }

	}

}
