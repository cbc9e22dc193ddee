/*
 * Shows a CouponPopupWindow centred over the activity's main view, built from the coupon code held
 * in the tapped view's String tag.
 */
package com.belvenix.shakeshake;

import android.view.Gravity;
import android.view.View;

import com.belvenix.mywidgets.CouponPopupWindow;
import com.belvenix.shakeshakehz.R;

class MyCouponRecordMenuClickListener implements View.OnClickListener {

	
	final MyCouponRecordActivity activity;
	MyCouponRecordMenuClickListener(MyCouponRecordActivity activity)
	  {
	    this.activity = activity;
	    
	  }
	
	
	 public void onClick(View view)
	  {
	    String code = (String)view.getTag();
	    CouponPopupWindow popup = new CouponPopupWindow(this.activity, code);
	    // The activity layout must contain R.id.main, which anchors the popup.
	    popup.showAtLocation((View) this.activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
	  }
}
