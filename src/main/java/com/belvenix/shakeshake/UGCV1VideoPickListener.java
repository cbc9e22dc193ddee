/*
 * Handles the video choice dialog for UGCActivity_V1: choice 0 picks an existing video, choice 1
 * closes the dialog.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class UGCV1VideoPickListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1VideoPickListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		if (which == 0) {
			// A pick from the device's external video store, limited to video types.
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					"video/*");
			// The result returns under requestVideoCamera, even though the video is picked rather
			// than recorded.
			activity.startActivityForResult(intent, activity.requestVideoCamera);
		} else if (which == 1) {
			dialog.dismiss();
		}
	}
}
