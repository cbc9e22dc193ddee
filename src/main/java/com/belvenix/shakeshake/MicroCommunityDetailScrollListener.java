/*
 * Loads the next page of comments when scrolling stops with the last row visible. It shares page,
 * loading, detail, listView and footerView with MicroCommunityDetailActivity and starts
 * RefreshCommentsTask.
 */
package com.belvenix.shakeshake;

import android.widget.AbsListView;

class MicroCommunityDetailScrollListener implements AbsListView.OnScrollListener {
	final MicroCommunityDetailActivity owner;

	MicroCommunityDetailScrollListener(MicroCommunityDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisible + 1 == count is the same test as lastVisible == count - 1.
		if (view.getLastVisiblePosition() + 1 ==  view.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 1.无正在加载数据
			// 2.存在加载数据接口
			// 3.当前页数小于总页数
			if (!owner.loading && owner.detail != null && owner.detail.info != null
					&& owner.page < owner.detail.info.num) {
				owner.page++;
				owner.loading = true;
				// The footer is added only once, however many pages load.
				if (owner.listView.getFooterViewsCount() == 0) {
					owner.listView.addFooterView(owner.footerView,
							null, false);
				}
				owner.new RefreshCommentsTask().execute();
			}
		} 
	}
}
