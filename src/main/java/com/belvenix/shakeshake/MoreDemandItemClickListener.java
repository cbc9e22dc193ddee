package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MoreDemandItemClickListener implements View.OnClickListener {

	final MoreDemandActivity activity;
	MoreDemandItemClickListener(MoreDemandActivity  paramMoreDemandActivity)
	  {
	    this.activity = paramMoreDemandActivity;
	    
	  }
	
	public void onClick(View paramView)
	{
		// the tag holds "groupIndex#programIndex"
		String str = (String)paramView.getTag();
		String[] arrayOfString = str.split("#");
		// A tag without '#' throws at arrayOfString[1]. Non-numeric parts throw
		// NumberFormatException.
		int i = Integer.valueOf(arrayOfString[0]).intValue();
		int j = Integer.valueOf(arrayOfString[1]).intValue();
		Log.i(str, "onClickListener == tag ==" + str + "--index[0] = " + arrayOfString[0] + "--index[1] = " + arrayOfString[1]);
		Intent localIntent = new Intent(this.activity, DemandListActivity.class);
		// i must index groups, and j must index that group's program array.
		localIntent.putExtra("title", this.activity.groups.get(i).program[j].title);
		// The program's fid is passed under the key "tid".
		localIntent.putExtra("tid", this.activity.groups.get(i).program[j].fid);
		this.activity.startActivity(localIntent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
