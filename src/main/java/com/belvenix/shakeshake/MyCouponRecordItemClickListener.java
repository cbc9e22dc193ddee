package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

class MyCouponRecordItemClickListener implements AdapterView.OnItemClickListener {

	final MyCouponRecordActivity activity;
	
	MyCouponRecordItemClickListener(MyCouponRecordActivity paramMyCouponRecordActivity)
	  {
	    this.activity = paramMyCouponRecordActivity;
	    
	  }
	
	
	/**
	 * Row taps have no effect. This listener only receives the click.
	 */
	public void onItemClick(AdapterView<?> parent, View paramView, int paramInt, long paramLong)
	{
	}
}
