package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

/**
 * A shake on the ad shake screen: the background shakes, detection pauses and the phone vibrates;
 * 2000 ms later the frame animation and the sound play, and 2000 ms after that the prize is asked
 * for (or, logged out, the login screen opens).
 */
class ShakeCallbackListener implements ShakeListener.OnShakeListener {
	final AdvertisementShakeActivity activity;

	ShakeCallbackListener(AdvertisementShakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		activity.bgView.startAnimation(activity.horizontalAnim);
		activity.shakeListener.stop();
		activity.startVibrato();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.frameAnim.stop();
				activity.frameAnimView.setVisibility(View.VISIBLE);
				activity.frameAnim.start();
				if (UserSession.isSoundOn(activity)) {
					activity.soundPool.play(activity.soundId, 1, 1, 1, 0, 1.0f);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!activity.paused) {
							if (UserSession.getUserId(activity) > 0) {
								activity.new LiveShakeTask().execute();
							} else {
								ToastUtil.showToast(activity, "请先登录才能参与摇积分！");
								activity.startActivity(new Intent(activity, LoginActivity.class));
								activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
					}
				}, 2000);
			}
		}, 2000);
	}
}
