package com.belvenix.myfragment;

import android.graphics.Bitmap;

class AvatarFlipListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
	final UserCenterFragment.AvatarUploadTask holder;
	private final Bitmap avatarBitmap;
	boolean applied;
	AvatarFlipListener(UserCenterFragment.AvatarUploadTask dialog, Bitmap pic) {
		holder = dialog;
		avatarBitmap = pic;
		applied = false;
	}

	@Override
	public void onAnimationUpdate(android.animation.ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		// applied limits the swap to once: the first update whose value reaches 180 sets the
		// bitmap, then loads the avatar URL into the same view.
		if (!applied && value >= 180) {
			applied = true;
			holder.owner.userHeadView.setImageBitmap(avatarBitmap);

			holder.owner.imageLoader.displayImageWithFlag(holder.owner.userHeadResponse.data.avatar, holder.owner.userHeadView, false);

			System.out.println("userHeadResponse.data.avatar=== " + holder.owner.userHeadResponse.data.avatar);
		}
	}
}
