/*
 * Opens a home banner when it is tapped. The tapped view's id is used as the index into the home
 * data array, so banner views must carry ids equal to their positions. A "link" item opens the web
 * view with a signed URL and share extras. A "video" item is passed to the video opener, and any
 * other link type does nothing.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

class BannerClickListener implements View.OnClickListener {
    final HomePageFragment host;
    BannerClickListener(HomePageFragment homePageFragment) {
        host = homePageFragment;
    }

    @Override
    public void onClick(View v) {
        if (host.homeInfo != null && host.homeInfo.data != null && host.homeInfo.data.length > 0) {
            int index = v.getId();
            String linktype = host.homeInfo.data[index].linktype;

            if (linktype.equals("link")) {
                Intent intent = new Intent(host.activity, WebViewActivity.class);
                String title = host.homeInfo.data[index].title;
                String image = host.homeInfo.data[index].img;
                // The URL comes from the host's signing helper for this index, not straight from
                // the item.
                intent.putExtra("url", host.getSignedLinkUrl(index));
                intent.putExtra("title", "热点推荐");
                intent.putExtra("news_title", title);
                intent.putExtra("image", image);
                intent.putExtra("isshare", true); // 是否显示分享

                host.startActivity(intent);

                // The slide transition must follow startActivity to apply to that launch.
                host.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } else if (linktype.equals("video")) {
                ToastUtil.openVideo(host.activity, host.homeInfo.data[index].link_content);
            }
        }
    }
}
