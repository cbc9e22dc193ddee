/*
 * When the drawer closes, it switches the handle to the shake_report_dragger_up drawable and
 * slides the title bar back into place over 200 ms.
 */
package com.belvenix.shakeshake;

import android.view.animation.TranslateAnimation;
import android.widget.SlidingDrawer;

import com.belvenix.shakeshakehz.R;

class LiveShakeDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	final LiveShakeActivity owner;

	LiveShakeDrawerCloseListener(LiveShakeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDrawerClosed() {
		owner.handleButton.setBackgroundDrawable(owner.getResources()
				.getDrawable(R.drawable.shake_report_dragger_up));
		// Y moves from -1.0 to 0 of the bar's own height; for example, a 48 px bar starts 48 px
		// above its place and ends there.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(200);
		// Fill-after is off because the end position is the bar's normal layout position.
		ta.setFillAfter(false);
		owner.titleBar.startAnimation(ta);
	}
}
