package com.belvenix.shakeshake;

import android.view.View;

import com.belvenix.shakeshakehz.R;

/** Like (type 1, the zan icon) or dislike (type 2, the za icon) the programme. */
class LikeClickListener implements View.OnClickListener {
	final AudioPlayingActivity activity;

	LikeClickListener(AudioPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.new LikeTask().execute(v.getId() == R.id.imageViewZanIcon ? 1 : 2);
	}
}
