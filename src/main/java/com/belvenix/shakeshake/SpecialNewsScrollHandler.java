/*
 * Moves the banner pager one page for each message 1, sweeping to the last page and back instead
 * of wrapping, using recommendReady as the direction flag.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.os.Message;

class SpecialNewsScrollHandler extends Handler {

	final SpecialNewsActivity activity;

	SpecialNewsScrollHandler(final SpecialNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			// auto-scroll the banner back and forth, turning at either end
			if (activity.recommendReady) {
				// recommendReady true means stepping backward; reaching page 0 clears it and steps
				// forward. With 3 pages the sequence is 0, 1, 2, 1, 0, 1, 2.
				if (activity.bannerPager.getCurrentItem() - 1 <= -1) {
					activity.recommendReady = false;
					activity.bannerPager.setCurrentItem(activity.bannerPager
							.getCurrentItem() + 1);
				} else {
					activity.bannerPager.setCurrentItem(activity.bannerPager
							.getCurrentItem() - 1);
				}
			} else {
				// Moving forward, the last page sets the flag and steps back one page.
				if (activity.bannerPager.getCurrentItem() + 1 >= activity.bannerPager
						.getAdapter().getCount()) {
					activity.recommendReady = true;
					activity.bannerPager.setCurrentItem(activity.bannerPager
							.getCurrentItem() - 1);
				} else {
					activity.bannerPager.setCurrentItem(activity.bannerPager
							.getCurrentItem() + 1);
				}
			}
		}
	}
}
