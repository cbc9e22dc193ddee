/*
 * Opens a news list item when it is tapped. The row position is shifted down by one because row 0
 * is the header placeholder, so tapping row 1 reads newsList entry 0. A "link" item opens the web
 * view with its URL, the column title, its image and the share flag. Any other link type opens the
 * demand list with the item's title and tid.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.response.NewsData;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshakehz.R;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
	final NewsListFragment newsFragment;
	NewsItemClickListener(NewsListFragment news) {
		newsFragment = news;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		/* 打开详情或自定义链接处理 */
		if ("link".equals(newsFragment.newsList.get(position - 1).linktype)) {
			// 打开网页内容详情
			Intent intent = new Intent(newsFragment.activity, WebViewActivity.class);
			intent.putExtra("url", newsFragment.newsList.get(position - 1).link_content);
			// The column title is the response's news entry at the fragment's position, or empty
			// when the response has no news array.
			intent.putExtra("title", newsFragment.response.news == null ? "" : newsFragment.response.news[newsFragment.position].title);// 栏目标题
			intent.putExtra("image", newsFragment.newsList.get(position - 1).img); // 用于分享时候的图片
			intent.putExtra("news_title", newsFragment.newsList.get(position - 1).title); // 新闻标题
			intent.putExtra("isshare", true);
			newsFragment.startActivity(intent);
		} else {
			Intent intent = new Intent(newsFragment.activity, DemandListActivity.class);
			intent.putExtra("title", newsFragment.newsList.get(position - 1).title);
			// tid identifies which demand list to open for non-link items.
			intent.putExtra("tid", newsFragment.newsList.get(position - 1).tid);
			newsFragment.startActivity(intent);
		}

		// 动画
		newsFragment.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
