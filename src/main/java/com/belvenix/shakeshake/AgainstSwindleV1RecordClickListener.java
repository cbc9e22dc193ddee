package com.belvenix.shakeshake;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class AgainstSwindleV1RecordClickListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1RecordClickListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag is the clip's .amr path; the phone's player plays it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File((String) v.getTag())), "audio/amr");
		activity.startActivity(intent);
	}
}
