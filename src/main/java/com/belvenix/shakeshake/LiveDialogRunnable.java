/*
 * Closes the load task's progress dialog, then shows a toast saying the feature is still being
 * finished.
 */
package com.belvenix.shakeshake;

import com.belvenix.util.ToastUtil;

class LiveDialogRunnable implements Runnable {
	final LiveActivity.LoadTask owner;

	LiveDialogRunnable(LiveActivity.LoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressDialog.dismiss();
		ToastUtil.showToast(owner.activity, "功能完善中,敬请期待！");
	}
}
