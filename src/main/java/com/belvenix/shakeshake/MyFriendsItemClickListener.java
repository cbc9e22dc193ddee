/*
 * Opens a chat screen for the tapped friend. The title is the friend's nickname or, failing that,
 * their username, and the friend's fuid is sent as "fid".
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyFriendsItemClickListener implements AdapterView.OnItemClickListener {

	final MyFriendsActivity activity;

	MyFriendsItemClickListener(MyFriendsActivity activity) {
		this.activity = activity;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(activity, ChatActivity.class);
		// Only null triggers the fallback; an empty nickname is still used as the title.
		if (this.activity.friends.get(position).nickname != null) {
			intent.putExtra("title", this.activity.friends.get(position).nickname);
		} else {
			intent.putExtra("title", this.activity.friends.get(position).fusername);
		}
		// The key "fid" carries the friend's fuid.
		intent.putExtra("fid", this.activity.friends.get(position).fuid);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}
}
