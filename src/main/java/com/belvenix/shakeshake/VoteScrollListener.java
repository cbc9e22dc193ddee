/*
 * Loads the next page of votes when scrolling stops with the last row visible.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class VoteScrollListener implements OnScrollListener {
	final VoteActivity activity;

	VoteScrollListener(VoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			// 滚动到底部
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// Loads only if no load is running and there are pages left; for example, with
				// page 2 and num 3 it moves to page 3, and with page 3 it stops.
				if (!activity.isLoading && activity.voteData!=null && activity.voteData.info!=null && activity.page < activity.voteData.info.num) {
					activity.page++;
					// The flag is set before the task starts, so later idle events at the bottom
					// do not start a second load.
					activity.isLoading = true;
					// The loading footer is added only when the list has no footer, so it is never
					// added twice.
					if(activity.listView.getFooterViewsCount()==0)  activity.listView.addFooterView(activity.footerView, null, false);
					activity.new LoadMoreTask().execute();
				}
			}
		}
	}
}
