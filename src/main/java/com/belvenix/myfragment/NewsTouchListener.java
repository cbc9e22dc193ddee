/*
 * Reports a scroll at zero for this column to the scroll holder on every touch, passing the
 * fragment's position. It returns false so the list still handles the touch itself.
 */
package com.belvenix.myfragment;

import android.view.MotionEvent;
import android.view.View;

class NewsTouchListener implements View.OnTouchListener {
	final NewsListFragment newsFragment;
	NewsTouchListener(NewsListFragment news) {
		newsFragment = news;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (newsFragment.scrollHolder != null) {
			newsFragment.scrollHolder.onScroll(newsFragment.listView, 0, 0, 0, newsFragment.position);
		}
		return false;
	}
}
