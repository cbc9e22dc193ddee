/*
 * Opens a clicked system message in WebViewActivity with its link, title and image, marked
 * shareable.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class SystemMsgClickListener implements View.OnClickListener {
	final SystemMSGActivity activity;

	SystemMsgClickListener(final SystemMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The clicked view's id is the index into activity.items, so each clickable view's id must
		// equal its item's position.
		intent.putExtra("url", activity.items.get(v.getId()).link_content);
		intent.putExtra("news_title", activity.items.get(v.getId()).title);
		intent.putExtra("image", activity.items.get(v.getId()).img);
		intent.putExtra("isshare", true);
		// The page title is a fixed string; the message's own title goes in news_title.
		intent.putExtra("title", "\u6d3b\u52a8\u516c\u544a");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);

	}

}
