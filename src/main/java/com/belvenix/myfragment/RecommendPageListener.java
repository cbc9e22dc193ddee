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
        public void onPageScrollStateChanged(int arg0) {

        }

    @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    @Override
        public void onPageSelected(int arg0) {
            // Dot ids equal page indexes. The title changes only when arg0 is inside
            // recommend_news.
            fragment.indicatorGroup.check(arg0);
            if(fragment.response != null && fragment.response.recommend_news != null && fragment.response.recommend_news.length > 0 && arg0<fragment.response.recommend_news.length )
                fragment.recommendTitle.setText(fragment.response.recommend_news[arg0].title);
        }

}
