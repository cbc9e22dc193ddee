package com.belvenix.shakeshake;

import android.view.Gravity;
import android.view.View;

import com.belvenix.mywidgets.CouponPopupWindow;
import com.belvenix.shakeshakehz.R;

class MyCouponRecordMenuClickListener implements View.OnClickListener {

	
	final MyCouponRecordActivity activity;
	MyCouponRecordMenuClickListener(MyCouponRecordActivity paramMyCouponRecordActivity)
	  {
	    this.activity = paramMyCouponRecordActivity;
	    
	  }
	
	
	 public void onClick(View paramView)
	  {
	    // The String tag goes to the popup unchanged. The layout must contain R.id.main to centre
	    // it on.
	    String str = (String)paramView.getTag();
	    CouponPopupWindow pw = new CouponPopupWindow(this.activity, str);
	    pw.showAtLocation((View) this.activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
	  }
}
