package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MicroCommunityDetailV1ScrollListener implements AbsListView.OnScrollListener {

	final MicroCommunityDetailActivity_V1  activity;
	MicroCommunityDetailV1ScrollListener(MicroCommunityDetailActivity_V1 paramMicroCommunityDetailActivity)
	  {
	    this.activity = paramMicroCommunityDetailActivity;
	  }
	
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
	  {
	  }

	  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
	  {
	    // load the next page once the list is scrolled to its end and comes to rest
	    if ((1 + paramAbsListView.getLastVisiblePosition() == paramAbsListView.getCount()) && (paramInt == 0) && (!this.activity.loading) && (this.activity.detailResponse != null) && (this.activity.detailResponse.info != null) && (this.activity.page < this.activity.detailResponse.info.num))
	    {
	      // page and loading change before the task starts, so another idle event at the bottom
	      // cannot request the same page. loading must be reset for paging to continue.
	      this.activity.page = (1 + this.activity.page);
	      this.activity.loading = true;
	      // The footer is added only once, however many pages load.
	      if (this.activity.listView.getFooterViewsCount() == 0)
	        this.activity.listView.addFooterView(this.activity.footerView, null, false);
	      MicroCommunityDetailActivity_V1.CommentLoadTask task = this.activity.new CommentLoadTask();
	      task.execute(new Void[0]);
	    }
	  }
}
