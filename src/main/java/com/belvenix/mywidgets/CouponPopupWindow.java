package com.belvenix.mywidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

/**
 * Shows the code of one of the user's coupons, to present at the shop; tapping close dismisses it.
 */
public class CouponPopupWindow extends PopupWindow implements View.OnClickListener {

	public CouponPopupWindow(Context context, String code) {
		super(LayoutInflater.from(context).inflate(R.layout.coupon_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		((TextView) getContentView().findViewById(R.id.textViewCode)).setText(code);
		getContentView().findViewById(R.id.buttonClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
