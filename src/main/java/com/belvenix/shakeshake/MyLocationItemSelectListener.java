package com.belvenix.shakeshake;

import android.view.View;
import android.widget.TextView;

class MyLocationItemSelectListener implements View.OnClickListener {

	final MyLocationActivity activity;
	MyLocationItemSelectListener(MyLocationActivity  paramMyLocationActivity)
	  {
	    this.activity = paramMyLocationActivity;
	  }
	
	
	public void onClick(View paramView)
	{
		// Tags on both views must be Integers. Choosing the current option only closes the popup,
		// while a new one relabels the view and reloads.
		int i = ((Integer)this.activity.selectedView.getTag()).intValue();
		int j = ((Integer)paramView.getTag()).intValue();
		if (i != j)
		{
			this.activity.selectedView.setText(((TextView)paramView).getText());
			this.activity.selectedView.setTag(Integer.valueOf(j));
			MyLocationActivity.ReloadTask task = this.activity.new ReloadTask();
		
			task.execute(new Void[0]);
		}
		this.activity.popupWindow.dismiss();
	}
}
