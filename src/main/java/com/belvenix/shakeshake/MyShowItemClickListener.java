package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MyShowItemClickListener implements View.OnClickListener {

	final MyShowActivity activity;
	MyShowItemClickListener(MyShowActivity  paramMyShowActivity)
	  {
	    this.activity = paramMyShowActivity;
	    
	  }

	public void onClick(View paramView)
	{
		// the tag holds "rowIndex#itemIndex"; only the item index is used
		String str = (String)paramView.getTag();
		String[] arrayOfString = str.split("#");
		// Both parts must parse as integers, and a tag without '#' throws at arrayOfString[1].
		int i = Integer.valueOf(arrayOfString[0]).intValue();
		int j = Integer.valueOf(arrayOfString[1]).intValue();
		Log.i(str, "onClickListener == tag ==" + str + "--index[0] = " + arrayOfString[0] + "--index[1] = " + arrayOfString[1]);
		Intent localIntent = new Intent(this.activity, MyShowListActivity.class);
		// j must be a valid index into shows. The title and fid both come from that entry.
		localIntent.putExtra("title", this.activity.shows.get(j).name);
		localIntent.putExtra("id", this.activity.shows.get(j).fid);
		localIntent.putExtra("listtype", 0);
		this.activity.startActivity(localIntent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
