/*
 * When the drawer opens, it swaps in the shake_report_dragger_down handle drawable and slides the
 * title bar up by its own height over 200 ms.
 */
package com.belvenix.shakeshake;

import android.view.animation.TranslateAnimation;
import android.widget.SlidingDrawer;

import com.belvenix.shakeshakehz.R;

class LiveShakeDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final LiveShakeActivity owner;

	LiveShakeDrawerOpenListener(LiveShakeActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDrawerOpened() {
		owner.handleButton.setBackgroundDrawable(owner.getResources()
				.getDrawable(R.drawable.shake_report_dragger_down));
		// Y moves from 0 to -1.0 of the bar's height, the reverse of the close animation.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		ta.setDuration(200);
		// Fill-after keeps the bar drawn one height above its place; without it the bar would snap
		// back into view. Its layout position does not change, only where it is drawn.
		ta.setFillAfter(true);
		owner.titleBar.startAnimation(ta);
	}
}
