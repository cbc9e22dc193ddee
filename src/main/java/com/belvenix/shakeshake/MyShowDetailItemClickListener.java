package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

class MyShowDetailItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyShowDetailActivity activity;
	MyShowDetailItemClickListener(MyShowDetailActivity paramMyShowDetailActivity)
	  {
	    this.activity = paramMyShowDetailActivity;
	    
	  }
	
	public void onItemClick(AdapterView<?> parameterAdapterView, View paramView, int paramInt, long paramLong)
	{
		// Each row needs a textViewName view with a String tag. It is passed with that view to
		// showAddFriendMenu.
		TextView localTextView = (TextView)paramView.findViewById(R.id.textViewName);
		this.activity.showAddFriendMenu(localTextView, (String)localTextView.getTag());
	}
}
