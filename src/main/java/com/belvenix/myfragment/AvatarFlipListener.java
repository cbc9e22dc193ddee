/*
 * Swaps in the new avatar halfway through a flip animation. On the first frame whose animated
 * value reaches 180, it puts the bitmap into the head view and loads the server avatar URL into
 * that view.
 */
package com.belvenix.myfragment;

import android.graphics.Bitmap;

class AvatarFlipListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
	final UserCenterFragment.AvatarUploadTask uploadTask;
	private final Bitmap avatarBitmap;
	boolean applied;
	AvatarFlipListener(UserCenterFragment.AvatarUploadTask task, Bitmap pic) {
		uploadTask = task;
		avatarBitmap = pic;
		applied = false;
	}

	@Override
	public void onAnimationUpdate(android.animation.ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		if (!applied && value >= 180) {
			// Set before the swap so later frames past 180 do nothing; each listener swaps only
			// once.
			applied = true;
			uploadTask.owner.userHeadView.setImageBitmap(avatarBitmap);

			uploadTask.owner.imageLoader.displayImageWithFlag(uploadTask.owner.userHeadResponse.data.avatar, uploadTask.owner.userHeadView, false);

			System.out.println("userHeadResponse.data.avatar=== " + uploadTask.owner.userHeadResponse.data.avatar);
		}
	}
}
