/*
 * A tapped comment row opens the friend menu on that row's textViewName view, using that view's
 * tag as the author id.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

class MicroCommunityDetailItemClickListener implements
		AdapterView.OnItemClickListener {
	final MicroCommunityDetailActivity owner;

	MicroCommunityDetailItemClickListener(MicroCommunityDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView textView = (TextView) view
				.findViewById(R.id.textViewName);
		// The tag must be a String set when the row was bound; any other tag type makes the cast
		// fail.
		owner.showFriendMenu(textView, (String) textView.getTag());
	}
}
