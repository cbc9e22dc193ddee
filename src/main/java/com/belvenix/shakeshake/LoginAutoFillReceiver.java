/*
 * Broadcast receiver that copies the username and pwd extras into LoginActivity's fields and input
 * boxes, then starts LoginTask with them.
 */
package com.belvenix.shakeshake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginAutoFillReceiver extends BroadcastReceiver {
	final LoginActivity owner;

	LoginAutoFillReceiver(LoginActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// Senders must include extras; the check above covers only a null intent.
			owner.userName = intent.getExtras().getString("username");
			owner.userNameInput.setText(owner.userName);
			owner.password = intent.getExtras().getString("pwd");
			owner.passwordInput.setText(owner.password);
			owner.new LoginTask().execute();
		}
	}
}
