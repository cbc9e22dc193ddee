/*
 * Applies a choice from the location popup. When the tapped option's Integer tag differs from the
 * current one, it copies that text and tag into selectedView and starts ReloadTask; the popup
 * closes either way.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.TextView;

class MyLocationItemSelectListener implements View.OnClickListener {

	final MyLocationActivity activity;
	MyLocationItemSelectListener(MyLocationActivity activity)
	  {
	    this.activity = activity;
	  }
	
	
	public void onClick(View view)
	{
		int current = ((Integer)this.activity.selectedView.getTag()).intValue();
		int chosen = ((Integer)view.getTag()).intValue();
		// Choosing the option already selected skips the reload but still dismisses.
		if (current != chosen)
		{
			this.activity.selectedView.setText(((TextView)view).getText());
			this.activity.selectedView.setTag(Integer.valueOf(chosen));
			MyLocationActivity.ReloadTask task = this.activity.new ReloadTask();
		
			task.execute();
		}
		this.activity.popupWindow.dismiss();
	}
}
