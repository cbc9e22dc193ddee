/*
 * Dialog click handler that starts the picture source the user chose from the given activity. That
 * activity gets the picture back in onActivityResult, under request code 1 or 2.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvenix.util.ToastUtil;

import java.io.File;

class PickSourceListener implements DialogInterface.OnClickListener {
	final Activity activity;

	PickSourceListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 takes a photo into ToastUtil.cameraPhotoPath (request 1), 1 picks one from the
		// gallery (request 2), 2 cancels.
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full picture to this file instead of
			// returning it in the result data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ToastUtil.cameraPhotoPath)));
			activity.startActivityForResult(intent, 1);
		} else if (which == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 2);
		}
	}
}
