package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MicroCommunityListItemClickListener implements AdapterView.OnItemClickListener {

	final MicroCommunityListActivity activity;

	MicroCommunityListItemClickListener(MicroCommunityListActivity paramMicroCommunityListActivity)
	  {
	    this.activity = paramMicroCommunityListActivity;
	  }
	
	
	public void onItemClick(AdapterView<?> parameterAdapterView, View paramView, int paramInt, long paramLong)
	  {
	    Intent localIntent = new Intent(this.activity, MicroCommunityDetailActivity_V1.class);
	    // The click position indexes items directly. This holds only while the list has no header
	    // view, since a header would shift every row by one.
	    localIntent.putExtra("tid", this.activity.items.get(paramInt).tid);
	    localIntent.putExtra("fid", this.activity.items.get(paramInt).fid);
	    this.activity.startActivity(localIntent);
	    this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	  }
}
