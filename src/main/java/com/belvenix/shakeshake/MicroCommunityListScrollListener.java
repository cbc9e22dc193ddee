package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MicroCommunityListScrollListener implements AbsListView.OnScrollListener {

	final MicroCommunityListActivity activity;
	
	MicroCommunityListScrollListener(MicroCommunityListActivity  paramMicroCommunityListActivity)
	  {
	    this.activity = paramMicroCommunityListActivity;
	  }
	
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
	  {
	  }

	  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
	  {
	    // load the next page once the list is scrolled to its end and comes to rest
	    if ((paramAbsListView.getLastVisiblePosition() == -1 + paramAbsListView.getCount()) && (paramInt == 0) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num))
	    {
	      // Paging stops once page reaches response.info.num. With num 3, page climbs only while
	      // it is below 3 and ends at 3.
	      this.activity.page = (1 + this.activity.page);
	      // Set before execute so repeated idle events cannot start a second task. loading must be
	      // cleared for the next page.
	      this.activity.loading = true;
	      if (this.activity.listView.getFooterViewsCount() == 0)
	        this.activity.listView.addFooterView(this.activity.footerView, null, false);
	      MicroCommunityListActivity.LoadMoreTask task = this.activity.new LoadMoreTask();
	      task.execute(new Void[0]);
	    }
	  }
}
