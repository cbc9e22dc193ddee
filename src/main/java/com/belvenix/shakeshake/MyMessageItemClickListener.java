/*
 * Routes taps on the message menu: row 0 opens system messages and row 1 opens friend messages,
 * each with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class MyMessageItemClickListener implements AdapterView.OnItemClickListener {
	
	final MyMessageActivity activity;
	
	MyMessageItemClickListener(MyMessageActivity activity)
	  {
	    this.activity = activity;
	    
	  }
	
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions are fixed, so reordering the rows means changing these checks; any other
		// position does nothing.
		if (position == 0)
	      {
	        this.activity.startActivity(new Intent(this.activity, MySystemMessageActivity.class));
	        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	      }
	      else if (position == 1)
	      {
	        this.activity.startActivity(new Intent(this.activity, MyFriendsMessageActivity.class));
	        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	      }
	}
}
