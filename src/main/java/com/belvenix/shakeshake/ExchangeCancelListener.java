/*
 * Dialog button handler for ShopExchangeActivity; it just closes the dialog and starts no
 * exchange.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class ExchangeCancelListener implements DialogInterface.OnClickListener {
	final ShopExchangeActivity owner;

	ExchangeCancelListener(ShopExchangeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
