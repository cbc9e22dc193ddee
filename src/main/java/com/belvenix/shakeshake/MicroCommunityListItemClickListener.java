/*
 * Opens the post detail screen for a tapped list row, sending that item's tid and fid and playing
 * a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MicroCommunityListItemClickListener implements AdapterView.OnItemClickListener {

	final MicroCommunityListActivity activity;

	MicroCommunityListItemClickListener(MicroCommunityListActivity activity) {
		this.activity = activity;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this.activity, MicroCommunityDetailActivity_V1.class);
		// position indexes items directly, so list rows must match items one to one; a header row
		// would shift every lookup by one.
		intent.putExtra("tid", this.activity.items.get(position).tid);
		intent.putExtra("fid", this.activity.items.get(position).fid);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
