package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.menu.ShareMenu;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

class MyShowDetailDialogListener implements ShareMenu.ActionMenuItemListener {

	final MyShowDetailActivity activity;
	MyShowDetailDialogListener(MyShowDetailActivity paramMyShowDetailActivity)
	  {
	    this.activity = paramMyShowDetailActivity;
	    
	  }
	
	
	@Override
	public void onMenuItemClick(ShareMenu paramShareMenu, int paramInt)
	{
		// Only the first menu item is handled. Other indexes do nothing.
		if (paramInt == 0)
	      {
	        // a negative user id means nobody is logged in
	        if (UserSession.getUserId(this.activity) < 0)
	        {
	          Intent intent1 = new Intent(this.activity, LoginActivity.class);
	          this.activity.startActivity(intent1);
	          this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	        }
	        else
	        {
	          // The menu's tag must be a String, and it is passed as the only argument to
	          // AddFriendTask.
	          MyShowDetailActivity.AddFriendTask task = this.activity.new AddFriendTask();
	          task.execute(new String[] { (String)paramShareMenu.getTag() });
	        }
	      }
	}
}
