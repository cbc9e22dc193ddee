/*
 * Handles taps on a channel in the side channel list. Tapping the channel already stored in the
 * session only closes the menu. For any other channel, its name, flag and (when non-empty) logo
 * are saved, the menu is closed, and a "reloadChannel" broadcast carrying the name and logo is
 * sent 400 ms later.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final ChannelListFragment owner;
	ChildClickListener(ChannelListFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		String currentFlag = UserSession.getChannelFlag(owner.activity);// 当前频道标识

		// 点击了当前频道来关闭侧边栏
		if (currentFlag != null && (currentFlag.equals(WapiUtil.channelInfo.data[groupPosition].child[childPosition].cflag))) {
			((FrameActivity) owner.activity).backMiddleContent();
		} else {
			// 保存当前频道信息
			UserSession.saveChannelName(owner.activity, owner.channelNames.get(groupPosition).get(childPosition));
			// The name comes from the fragment's channelNames at the same group and child indexes
			// as channelInfo, so both must be built in the same order.
			UserSession.saveChannelFlag(owner.activity, WapiUtil.channelInfo.data[groupPosition].child[childPosition].cflag);
			if (WapiUtil.channelInfo.data[groupPosition].child[childPosition].logo != null && !"".equals(WapiUtil.channelInfo.data[groupPosition].child[childPosition].logo)) {
				UserSession.saveChannelLogo(owner.activity, WapiUtil.channelInfo.data[groupPosition].child[childPosition].logo);
			}

			// 点击立即复原
			((FrameActivity) owner.activity).backMiddleContent();
			final Intent intent = new Intent("reloadChannel");
			intent.putExtra("channelname", owner.channelNames.get(groupPosition).get(childPosition));
			intent.putExtra("channelpic", WapiUtil.channelInfo.data[groupPosition].child[childPosition].logo);

			// The 400 ms delay lets the menu close before receivers reload. The Handler posts to
			// the looper of the thread handling the click.
			new Handler().postDelayed(new ChannelBroadcastRunnable(this, intent), 400);
		}
		// Returns false, so the click is not marked as consumed.
		return false;
	}
}
