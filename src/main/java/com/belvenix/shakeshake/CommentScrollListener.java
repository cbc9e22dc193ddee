package com.belvenix.shakeshake;

import android.widget.AbsListView;

/** Loads the next page of comments once the list is scrolled to its end and comes to rest. */
class CommentScrollListener implements AbsListView.OnScrollListener {
	final AudioPlayingActivity activity;

	CommentScrollListener(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE
				&& !activity.loading && activity.playingList != null && activity.playingList.info != null
				&& activity.page < activity.playingList.info.num) {
			activity.page++;
			activity.loading = true;
			activity.new LoadCommentsTask().execute();
		}
	}
}
