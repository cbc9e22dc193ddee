/*
 * Pages the demand list. When scrolling stops with the last row visible and no load is running, it
 * advances the activity's page, shows the footer and starts the next LoadDemandListTask.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class DemandListScrollListener implements AbsListView.OnScrollListener {

	final DemandListActivity activity;

	DemandListScrollListener(final DemandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads when the list rests with its last row shown and page is below info.num.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// loading is set true before the task starts, so later scroll stops start no second
			// load until it is cleared again.
			if (!activity.loading && activity.response != null
					&& activity.response.info != null) {
				if (activity.page < activity.response.info.num) {
					activity.page++;
					activity.loading = true;
					// The footer is added only when absent, so footers never stack.
					if (activity.listView.getFooterViewsCount() == 0) {
						activity.listView.addFooterView(activity.footerView, null,
								false);
					}
					activity.new LoadDemandListTask().execute();
				}
			}
		}

	}

}
