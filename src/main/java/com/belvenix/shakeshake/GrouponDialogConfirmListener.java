/*
 * Positive-button handler for an order dialog in GrouponMyActivity. It closes the dialog, then
 * uses the order state captured at construction to decide whether to start the owner's cancel
 * task, its complete task, or neither, for the captured order number.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class GrouponDialogConfirmListener implements DialogInterface.OnClickListener {
	final GrouponMyActivity owner;
	private final String orderState;
	private final String orderNo;

	/**
	 * orderState must not be null, because onClick calls equals on it.
	 */
	GrouponDialogConfirmListener(GrouponMyActivity owner, String orderState,
			String orderNo) {
		this.owner = owner;
		this.orderState = orderState;
		this.orderNo = orderNo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// States "1" and "2" cancel the order and "4" completes it; any other state only closes the
		// dialog.
		if (orderState.equals("1") || orderState.equals("2")) {
			owner.new CancelOrderTask().execute(orderNo);
		} else if (orderState.equals("4")) {
			owner.new CompleteOrderTask().execute(orderNo);
		}

	}
}
