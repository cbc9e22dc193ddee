package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyFriendsItemClickListener implements AdapterView.OnItemClickListener {

	final MyFriendsActivity activity;
	MyFriendsItemClickListener(MyFriendsActivity paramMyFriendsActivity){
		this.activity = paramMyFriendsActivity;
	}
	
	
	public void onItemClick(AdapterView<?> parent, View paramView, int paramInt, long paramLong)
	{
		Intent intent = new Intent(activity, ChatActivity.class);
		// The nickname is preferred as the chat title, and fusername is used when no nickname is
		// set. The friend's fuid is passed under "fid".
		if (this.activity.friends.get(paramInt).nickname != null) {
            intent.putExtra("title", this.activity.friends.get(paramInt).nickname);
        } else {
            intent.putExtra("title", this.activity.friends.get(paramInt).fusername);
        }
        intent.putExtra("fid", this.activity.friends.get(paramInt).fuid);
        this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	      
	}
}
