package com.belvenix.shakeshake;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class AgainstSwindleV1VideoSourceListener implements DialogInterface.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1VideoSourceListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 films a video (requestCodeVideoCapture), 1 picks one (requestCodeVideoPick), 2 cancels.
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Kept on the activity, since the result arrives in a later callback; an empty path
			// lets the camera choose the file and hand it back in the result.
			activity.pendingVideoPath = activity.setOutPutPath();
			if (!"".equals(activity.pendingVideoPath)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.pendingVideoPath)));
			}
			activity.startActivityForResult(intent, activity.requestCodeVideoCapture);
		} else if (which == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			activity.startActivityForResult(intent, activity.requestCodeVideoPick);
		}
	}
}
