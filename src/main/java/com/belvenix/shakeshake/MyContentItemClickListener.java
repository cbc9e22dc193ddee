/*
 * Opens MicroCommunityDetailActivity_V1 for a tapped entry in the user's content list, sending its
 * tid and fid with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyContentItemClickListener implements AdapterView.OnItemClickListener {

	final MyContentActivity activity;

	MyContentItemClickListener(MyContentActivity activity) {
		this.activity = activity;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(activity, MicroCommunityDetailActivity_V1.class);
		// position is used directly as the index into items, so the adapter rows must line up with
		// that list.
		intent.putExtra("tid", this.activity.items.get(position).tid);
		intent.putExtra("fid", this.activity.items.get(position).fid);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
