/*
 * Opens the page for a tapped recommended-news image in NewsFragment. It reads the item from the
 * fragment's current response on each click, so it follows the latest load.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshakehz.R;

/**
 * The image's view id is its index in recommend_news. A linktype of "link" opens link_content in a
 * web view with sharing on; any other value, null included, opens the on-demand list for that tid.
 */
class RecommendClickListener implements View.OnClickListener{
    final NewsFragment fragment;
    RecommendClickListener(NewsFragment nf)
    {
        fragment = nf;
    }
    @Override
        public void onClick(View v) {
            int id = v.getId();
            // Nothing happens until a response with at least one recommended item has arrived.
            if(fragment.response != null && fragment.response.recommend_news != null && fragment.response.recommend_news.length > 0)
            {
                // Comparing from the literal side means a null linktype simply falls through to
                // the else branch.
                if("link".equals(fragment.response.recommend_news[id].linktype))
                {
                    Intent intent = new Intent(fragment.activity,WebViewActivity.class);
                    intent.putExtra("image", fragment.response.recommend_news[id].img);
                    intent.putExtra("url", fragment.response.recommend_news[id].link_content);
                    // A fixed page title; the item's own title goes separately in news_title.
                    intent.putExtra("title", "热点推荐");
                    intent.putExtra("news_title", fragment.response.recommend_news[id].title);
                    intent.putExtra("isshare", true);
                    fragment.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(fragment.activity,DemandListActivity.class);
                    intent.putExtra("title", fragment.response.recommend_news[id].title);
                    intent.putExtra("tid", fragment.response.recommend_news[id].tid);
                    fragment.startActivity(intent); 
                }
                // Runs after either branch, so both screens open with the same transition.
                fragment.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }

}
