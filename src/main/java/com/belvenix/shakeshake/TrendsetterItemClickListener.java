/*
 * Opens a tapped trendsetter entry in WebViewActivity with its link, title and image, marked
 * shareable.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class TrendsetterItemClickListener implements AdapterView.OnItemClickListener {
	final TrendsetterActivity activity;

	TrendsetterItemClickListener(final TrendsetterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The list position indexes activity.items directly, so rows must match items one to one.
		intent.putExtra("url", activity.items.get(index).link_content);
		// Writes the link to standard output on each tap.
		System.out.println("url==================="
				+ activity.items.get(index).link_content);
		intent.putExtra("news_title", activity.items.get(index).title);
		intent.putExtra("image", activity.items.get(index).img);
		intent.putExtra("isshare", true);
		// The page title is a fixed string; the entry's own title goes in news_title, and share is
		// enabled.
		intent.putExtra("title", "\u5929\u4e0b\u6f6e\u4eba");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
