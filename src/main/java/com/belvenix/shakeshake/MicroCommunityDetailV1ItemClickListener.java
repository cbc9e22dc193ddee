/*
 * Turns a tap on a post-detail row into a friend menu, passing the row's name view and that view's
 * String tag to the activity.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

class MicroCommunityDetailV1ItemClickListener implements AdapterView.OnItemClickListener {

	final MicroCommunityDetailActivity_V1 activity;

	MicroCommunityDetailV1ItemClickListener(MicroCommunityDetailActivity_V1 activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row layout must contain textViewName, or getTag throws on null; a tag that is not a
		// String throws ClassCastException.
		TextView nameView = (TextView)view.findViewById(R.id.textViewName);
		this.activity.showFriendMenu(nameView, (String)nameView.getTag());
	}
}
