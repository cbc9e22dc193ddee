/*
 * Opens a tapped tour entry's link in WebViewActivity under the tour screen's title.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class TourItemClickListener implements AdapterView.OnItemClickListener {
	final TourActivity activity;

	TourItemClickListener(final TourActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// Only url and title are passed; no news title, image or share flag, unlike the system
		// message and trendsetter lists.
		intent.putExtra("url", activity.items.get(index).link_content);
		// The title comes from a string resource rather than a literal.
		intent.putExtra("title", activity.getResources().getString(R.string.title_activity_tour));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
