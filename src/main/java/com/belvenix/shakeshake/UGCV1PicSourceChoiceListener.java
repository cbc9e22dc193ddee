/*
 * Launches the camera for UGCActivity_V1 with a fixed output file, or opens GalleryActivity,
 * depending on the pressed choice.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvenix.util.ToastUtil;

import java.io.File;

class UGCV1PicSourceChoiceListener implements DialogInterface.OnClickListener {
	final UGCActivity_V1 activity;

	UGCV1PicSourceChoiceListener(final UGCActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Choice 0 takes a photo into ToastUtil.cameraPhotoPath. Choice 1 opens GalleryActivity
		// without expecting a result.
		if (which == 0) {
			File file = new File(ToastUtil.cameraPhotoPath);
			// An old photo at that path is deleted so the camera writes a new file there.
			if (file.exists()) {
				file.delete();
				file = new File(ToastUtil.cameraPhotoPath);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image to that file rather than returning
			// a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			// Request code 1 lets the activity tell the camera result apart from other results.
			activity.startActivityForResult(intent, 1);
		} else if (which == 1) {
			// Indexes other than 0 and 1 do nothing.
			activity.startActivity(new Intent(activity, GalleryActivity.class));
		}
	}
}
