package com.belvenix.shakeshake;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AgainstSwindleV1VideoClickListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1VideoClickListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag is the video's path; the phone's player plays it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse((String) v.getTag()), "video/mp4");
		activity.startActivity(intent);
	}
}
