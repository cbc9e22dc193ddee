/*
 * Advances the home banner on each message whose what is 1, but only while the frame activity
 * shows its middle content. The pager bounces between its ends instead of wrapping, with
 * movingBack recording the direction. Each step also lets the notice line update when it is due.
 */
package com.belvenix.myfragment;

import android.os.Handler;
import android.os.Message;

class SwitchHandler extends Handler {
    final HomePageFragment host;
    SwitchHandler(HomePageFragment homePageFragment) {
        host = homePageFragment;
    }

    @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // While this is false the banner stays on its page and the notice is not
                    // checked.
                    if (((FrameActivity) host.activity).isMiddle()) {
                        // While movingBack the banner steps backwards. With 3 pages the order is
                        // 0,1,2,1,0,1, flipping at each end.
                        if (host.movingBack) {
                            if ((host.bannerPager.getCurrentItem() - 1) <= -1) {
                                host.movingBack = false;
                                host.bannerPager.setCurrentItem(host.bannerPager.getCurrentItem() + 1);
                            } else {
                                host.bannerPager.setCurrentItem(host.bannerPager.getCurrentItem() - 1);
                            }
                        } else {
                            // At the last page it turns around. With 3 pages, from item 2 it sets
                            // movingBack and goes to 1.
                            if ((host.bannerPager.getCurrentItem() + 1) >= host.bannerPager.getAdapter().getCount()) {
                                host.movingBack = true;
                                host.bannerPager.setCurrentItem(host.bannerPager.getCurrentItem() - 1);
                            } else {
                                host.bannerPager.setCurrentItem(host.bannerPager.getCurrentItem() + 1);
                            }
                        }

                        host.updateNoticeIfDue();
                    }
                break;
            }
        }
    }
