/*
 * Records an expanded channel group by setting its slot in the owner's group state array to 1, the
 * counterpart of the collapse listener's 0.
 */
package com.belvenix.myfragment;

import android.widget.ExpandableListView;

/* ..........expanableList 方法........... */
class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final ChannelListFragment owner;
	GroupExpandListener(ChannelListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		owner.groupStates[groupPosition] = 1;
	}
}
