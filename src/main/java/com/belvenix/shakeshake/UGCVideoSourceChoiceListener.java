/*
 * Starts recording or picking a video for UGCActivity, depending on the pressed dialog choice.
 * Each path returns under its own request code, videoCaptureCode or videoPickCode. For recording,
 * the chosen file path is kept on the activity as pendingVideoPath.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

class UGCVideoSourceChoiceListener implements DialogInterface.OnClickListener {
	final UGCActivity activity;

	UGCVideoSourceChoiceListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// Choice 0 records with the camera and choice 1 picks an existing video. Other indexes do
		// nothing.
		if (which == 0) {
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 1 requests high-quality capture.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// setOutPutPath's result is stored before launch; an empty string means no path.
			activity.pendingVideoPath = activity.setOutPutPath();
			Log.i("UGCActivity", "mOutputPath = " + activity.pendingVideoPath);
			// Without a path, EXTRA_OUTPUT is left out and the camera app chooses where to save.
			if (!"".equals(activity.pendingVideoPath)) {
				File f = new File(activity.pendingVideoPath);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
			}
			activity.startActivityForResult(intent, activity.videoCaptureCode);
		} else if (which == 1) {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					"video/*");
			// The pick is limited to video types in the external video store.
			activity.startActivityForResult(intent, activity.videoPickCode);
		}
	}
}
