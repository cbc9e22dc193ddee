// Stand-in for the pager and scrolling-header widget library (com.common.widget) that the app uses and no registry serves.
package com.common.widget.viewpagerheader;

import android.widget.AbsListView;

/** Moves a shared header with the scrolling list of the page on screen. */
public interface HeaderScrollHolder {
	void adjustScroll(int scrollHeight);

	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
