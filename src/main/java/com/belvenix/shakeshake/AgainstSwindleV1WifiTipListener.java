/*
 * Whichever button of this dialog is pressed, it goes on to the activity's showVideoDialog; the
 * dialog itself is not dismissed here.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;

class AgainstSwindleV1WifiTipListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1WifiTipListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showVideoDialog();
	}
}
