package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyShowDetailScrollListener implements AbsListView.OnScrollListener {

	final MyShowDetailActivity activity;
	MyShowDetailScrollListener(MyShowDetailActivity  paramMyShowDetailActivity)
	  {
	    this.activity = paramMyShowDetailActivity;
	    
	  }
	
	
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
	  {
	  }

	  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
	  {
	    // load the next page once the list is scrolled to its end and comes to rest
	    if ((1 + paramAbsListView.getLastVisiblePosition() == paramAbsListView.getCount()) && (paramInt == 0) && (!this.activity.loading) && (this.activity.commentListResponse != null) && (this.activity.commentListResponse.info != null) && (this.activity.page < this.activity.commentListResponse.info.num))
	    {
	        // page and loading are set before the task starts, so a second stop at the bottom
	        // cannot load the same page. Paging stops once page reaches info.num.
	        this.activity.page = (1 + this.activity.page);
	        this.activity.loading = true;
	        // The footer is added just once across pages.
	        if (this.activity.listView.getFooterViewsCount() == 0)
	          this.activity.listView.addFooterView(this.activity.footerView, null, false);
	        MyShowDetailActivity.LoadMoreTask task = this.activity.new LoadMoreTask();
	        task.execute(new Void[0]);
	    }
	  }
}
