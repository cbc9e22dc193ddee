package com.belvenix.shakeshake;

import android.support.v4.view.ViewPager;

class WebViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {
	final WebViewPagerActivity activity;

	WebViewPagerPageChangeListener(WebViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Runs on every page change, so the swipe-back edge follows the current page: 1 on page 0, 0
		// on the rest.
		if (index == 0)
			activity.swipeBackLayout
					.setEdgeTrackingEnabled(1);
		else
			activity.swipeBackLayout
					.setEdgeTrackingEnabled(0);

	}
}
