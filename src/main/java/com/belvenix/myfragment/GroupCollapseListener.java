/*
 * Records a collapsed channel group by setting its slot in the owner's group state array to 0.
 */
package com.belvenix.myfragment;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final ChannelListFragment owner;

	GroupCollapseListener(ChannelListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		owner.groupStates[groupPosition] = 0;
	}
}
