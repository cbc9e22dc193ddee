/*
 * Runs two seconds after a shake, posted by ShakeEffectRunnable, and either starts the score
 * request for a logged-in user or sends the user to the login screen with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

class DelayedLoginCheckRunnable implements Runnable {
	final ShakeEffectRunnable parent;

	DelayedLoginCheckRunnable(final ShakeEffectRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// Does nothing while a request is in flight, so repeated shakes do not stack score
		// requests.
		if (!parent.owner.activity.isRequesting) {
			// A stored user id above zero counts as logged in; otherwise a toast is shown and
			// LoginActivity opens.
			if (UserSession.getUserId(parent.owner.activity) > 0) {
				parent.owner.activity.new ShakeScoreTask().execute();
			} else {
				ToastUtil.showToast(parent.owner.activity, "\u8bf7\u5148\u767b\u5f55\u624d\u80fd\u53c2\u4e0e\u6447\u79ef\u5206\uff01");
				Intent intent = new Intent(parent.owner.activity,
						LoginActivity.class);
				parent.owner.activity.startActivity(intent);
				parent.owner.activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	}

}
