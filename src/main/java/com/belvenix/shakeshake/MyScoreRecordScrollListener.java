package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MyScoreRecordScrollListener implements AbsListView.OnScrollListener {

	final MyScoreRecordActivity activity;
	MyScoreRecordScrollListener(MyScoreRecordActivity paramMyScoreRecordActivity)
	  {
	    this.activity = paramMyScoreRecordActivity;
	  }
	
	
	@Override
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
		// load the next page once the list is scrolled to its end and comes to rest
		if ((paramAbsListView.getLastVisiblePosition() == -1 + paramAbsListView.getCount()) && (paramInt == 0) && (!this.activity.loading) && (this.activity.response != null) && (this.activity.response.info != null) && (this.activity.page < this.activity.response.info.num))
	    {
	        // page and loading change before execute, so a repeated idle event cannot start a
	        // duplicate task. loading must be cleared again for paging to continue.
	        this.activity.page = (1 + this.activity.page);
	        this.activity.loading = true;
	        // Adds the footer only on the first load.
	        if (this.activity.listView.getFooterViewsCount() == 0)
	          this.activity.listView.addFooterView(this.activity.footerView, null, false);
	        MyScoreRecordActivity.LoadMoreTask task = this.activity.new LoadMoreTask();
	        task.execute(new Void[0]);
	    }

	}

}
