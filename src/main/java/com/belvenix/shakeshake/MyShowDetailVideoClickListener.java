package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class MyShowDetailVideoClickListener implements View.OnClickListener {

	final MyShowDetailActivity activity;

	MyShowDetailVideoClickListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		Log.i("MyShowDetailActivity", "视频地址 = " + view.getTag());
		Intent intent = new Intent(this.activity, VideoViewPlayingActivity.class);
		// The tag is the video's address, passed on unchecked, so a bad address fails only when
		// played.
		intent.putExtra("url", (String)view.getTag());
		this.activity.startActivity(intent);
	}
}
