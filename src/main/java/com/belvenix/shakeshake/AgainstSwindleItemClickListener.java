/*
 * Opens the web view screen for a tapped anti-fraud list item, passing the item's link and a fixed
 * title, with a push-right transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class AgainstSwindleItemClickListener implements View.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindleItemClickListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The view id is used as the index into the response's data array, so each item view's id
		// has to equal its position in that array.
		int position = v.getId();
		// 跳转到反诈骗信息
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", activity.againstResponse.data[position].link_content);
		intent.putExtra("title", "反诈骗信息");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
