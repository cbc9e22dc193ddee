/*
 * Turns a tap on a comment row into the add-friend menu, anchored to the row's name view and using
 * that view's tag.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

class MyShowDetailItemClickListener implements AdapterView.OnItemClickListener {

	final MyShowDetailActivity activity;

	MyShowDetailItemClickListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each row must contain textViewName, and its tag must be a String or null.
		TextView nameView = (TextView)view.findViewById(R.id.textViewName);
		this.activity.showAddFriendMenu(nameView, (String)nameView.getTag());
	}
}
