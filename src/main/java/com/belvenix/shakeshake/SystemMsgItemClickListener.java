/*
 * Opens a tapped row of the system message list in WebViewActivity, passing its link, title and
 * image and enabling sharing.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class SystemMsgItemClickListener implements AdapterView.OnItemClickListener {
	final SystemMSGActivity activity;

	SystemMsgItemClickListener(final SystemMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The list position indexes activity.items directly, so rows must line up one to one with
		// items. The loading footer is added as not selectable, so it raises no item click.
		intent.putExtra("url", activity.items.get(index).link_content);
		intent.putExtra("news_title", activity.items.get(index).title);
		intent.putExtra("title", "\u6d3b\u52a8\u516c\u544a");
		intent.putExtra("image", activity.items.get(index).img);
		intent.putExtra("isshare", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

}
