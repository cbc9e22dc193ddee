/*
 * Receives item clicks on the coupon record list; onItemClick has an empty body, so tapping a row
 * changes nothing.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

class MyCouponRecordItemClickListener implements AdapterView.OnItemClickListener {

	final MyCouponRecordActivity activity;
	
	MyCouponRecordItemClickListener(MyCouponRecordActivity activity)
	  {
	    this.activity = activity;
	    
	  }
	
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
