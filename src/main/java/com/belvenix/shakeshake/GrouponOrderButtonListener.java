/*
 * Handles a button inside an order row. The view's tag holds the row position, which selects the
 * order whose state and number are passed to the activity's dialog.
 */
package com.belvenix.shakeshake;

import android.view.View;

/***
 *我的订单列表item中按钮点击事件
 */
class GrouponOrderButtonListener implements View.OnClickListener {
	final GrouponMyActivity.OrderAdapter owner;

	GrouponOrderButtonListener(GrouponMyActivity.OrderAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// The tag must be an Integer set when the row was bound.
		int position = (Integer) view.getTag();
		String action = owner.activity.orderList.get(position).orderstate;
		// A null or empty state shows no dialog.
		if (action != null && !"".equals(action)) {
			owner.activity.dialog(owner.activity.orderList.get(position).order_no,
					action);
		}
	}
}
