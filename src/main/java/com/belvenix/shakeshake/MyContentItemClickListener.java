package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyContentItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyContentActivity activity;
	
	MyContentItemClickListener(MyContentActivity paramMyContentActivity)
	  {
	    this.activity = paramMyContentActivity;
	    
	  }
	
	
	public void onItemClick(AdapterView<?> parent, View paramView, int paramInt, long paramLong)
	{
		Intent localIntent = new Intent(activity, MicroCommunityDetailActivity_V1.class);
		// The click position indexes items directly, so items must match the adapter rows in
		// order, and no header view may be added.
		localIntent.putExtra("tid", this.activity.items.get(paramInt).tid);
		localIntent.putExtra("fid", this.activity.items.get(paramInt).fid);
		this.activity.startActivity(localIntent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
