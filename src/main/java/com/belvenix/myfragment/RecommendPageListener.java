/*
 * Keeps the carousel's dot indicator and caption in step with the page shown, reading the
 * indicator group, title view and response straight from the NewsFragment it was built with. Only
 * page selection is handled; the scroll and state callbacks do nothing.
 */
package com.belvenix.myfragment;

import android.support.v4.view.ViewPager;

class RecommendPageListener implements ViewPager.OnPageChangeListener
{
    final NewsFragment fragment;
    RecommendPageListener(NewsFragment nf)
    {
        fragment = nf;
    }
    @Override
        public void onPageScrollStateChanged(int state) {

        }

    @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    @Override
        public void onPageSelected(int position) {
            // Dot ids equal page indexes. The title changes only when position is inside
            // recommend_news.
            fragment.indicatorGroup.check(position);
            if(fragment.response != null && fragment.response.recommend_news != null && fragment.response.recommend_news.length > 0 && position<fragment.response.recommend_news.length )
                fragment.recommendTitle.setText(fragment.response.recommend_news[position].title);
        }

}
