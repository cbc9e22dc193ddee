package com.belvenix.shakeshake;

import android.os.Handler;
import android.os.Message;

/** Counts the SMS-code button down once a second, then enables it again. */
class TimerHandler extends Handler {
	final RegisterActivity_V1 activity;

	TimerHandler(RegisterActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (activity.countdown > 0) {
				--activity.countdown;
				activity.getCodeButton.setText(activity.countdown + "秒后\n重新获取");
			} else {
				activity.enableRepostBtn(true);
			}
		}
	}
}
