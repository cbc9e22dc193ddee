/*
 * Final stage of a shake, reaching LiveShakeActivity through owner.owner.owner. Unless the
 * activity is paused, a logged-in user gets ShakeTask started, while anyone else sees a login
 * toast and is sent to LoginActivity.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

class LiveShakeRewardRunnable implements Runnable {
	final LiveShakeDelayRunnable owner;

	LiveShakeRewardRunnable(LiveShakeDelayRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 获取摇一摇积分接口
		if (!owner.owner.owner.paused) {
			// A user id of 0 or less counts as logged out.
			if (UserSession.getUserId(owner.owner.owner) > 0) {
				owner.owner.owner.new ShakeTask().execute();
			} else {
				ToastUtil.showToast(owner.owner.owner, "请先登录才能参与摇积分！");
				Intent intent = new Intent(owner.owner.owner, LoginActivity.class);
				owner.owner.owner.startActivity(intent);
				owner.owner.owner.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

		}
	}
}
