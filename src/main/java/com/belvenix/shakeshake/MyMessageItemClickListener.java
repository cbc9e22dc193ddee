package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyMessageItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyMessageActivity activity;
	
	MyMessageItemClickListener(MyMessageActivity paramMyMessageActivity)
	  {
	    this.activity = paramMyMessageActivity;
	    
	  }
	
	
	public void onItemClick(AdapterView<?> parent, View paramView, int paramInt, long paramLong)
	{
		// Rows are fixed by position: row 0 opens system messages and row 1 opens friend messages.
		// Any other position does nothing, so the list must keep these two rows first.
		if (paramInt == 0)
	      {
	        Intent intent1 = new Intent(this.activity, MySystemMessageActivity.class);
	        this.activity.startActivity(intent1);
	        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	      }
	      else if (paramInt == 1)
	      {
	        Intent intent2 = new Intent(this.activity, MyFriendsMessageActivity.class);
	        this.activity.startActivity(intent2);
	        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	      }
	}
}
