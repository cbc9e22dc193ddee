/*
 * Dialog button handler that starts a new ExchangeTask on the owning ShopExchangeActivity each
 * time the button is pressed.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ExchangeConfirmListener implements DialogInterface.OnClickListener {
	final ShopExchangeActivity owner;

	ExchangeConfirmListener(ShopExchangeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.new ExchangeTask().execute();
	}
}
