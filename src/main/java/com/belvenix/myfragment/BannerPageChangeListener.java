/*
 * Keeps the banner indicator and caption in step with the pager. On each selected page it checks
 * the indicator whose id equals the position and, once home data is loaded, shows that item's
 * title.
 */
package com.belvenix.myfragment;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final HomePageFragment host;
    BannerPageChangeListener(HomePageFragment homePageFragment) {
        host = homePageFragment;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        host.indicatorGroup.check(position);
        if (host.homeInfo != null && host.homeInfo.data != null && host.homeInfo.data.length > 0) {
            host.recommendView.setText(host.homeInfo.data[position].title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
