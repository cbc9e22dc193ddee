/*
 * Opens DemandListActivity for a tapped program. The view's tag names a group and a program within
 * it, and that program's title and fid are sent as extras with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MoreDemandItemClickListener implements View.OnClickListener {

	final MoreDemandActivity activity;
	MoreDemandItemClickListener(MoreDemandActivity activity)
	  {
	    this.activity = activity;
	    
	  }
	
	public void onClick(View view)
	{
		// the tag holds "groupIndex#programIndex"
		String tag = (String)view.getTag();
		String[] indexes = tag.split("#");
		// A tag without '#' throws at indexes[1]. Non-numeric parts throw
		// NumberFormatException.
		int i = Integer.valueOf(indexes[0]).intValue();
		int j = Integer.valueOf(indexes[1]).intValue();
		// The whole tag string also serves as the log tag.
		Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = " + indexes[0] + "--index[1] = " + indexes[1]);
		Intent intent = new Intent(this.activity, DemandListActivity.class);
		// For tag "2#0" this reads groups.get(2).program[0]; either index out of range throws.
		intent.putExtra("title", this.activity.groups.get(i).program[j].title);
		// The program's fid travels under the key "tid".
		intent.putExtra("tid", this.activity.groups.get(i).program[j].fid);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
