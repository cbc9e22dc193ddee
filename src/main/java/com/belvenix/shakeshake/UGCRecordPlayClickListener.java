package com.belvenix.shakeshake;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class UGCRecordPlayClickListener implements View.OnClickListener {
	final UGCActivity activity;

	UGCRecordPlayClickListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag is the recording's .amr path; the phone's player plays it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File((String) v.getTag())), "audio/amr");
		activity.startActivity(intent);
	}
}
