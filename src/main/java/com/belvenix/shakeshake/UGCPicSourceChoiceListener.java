/*
 * Acts on the choice in UGCActivity's photo-source dialog. Each launching choice first calls
 * saveDraft, then starts the camera or the gallery picker with startActivityForResult, so the
 * photo comes back to UGCActivity's result callback with the request code given here.
 */
package com.belvenix.shakeshake;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvenix.util.ToastUtil;

import java.io.File;

class UGCPicSourceChoiceListener implements DialogInterface.OnClickListener {
	final UGCActivity activity;

	UGCPicSourceChoiceListener(final UGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 takes a photo into ToastUtil.cameraPhotoPath (request 1), 1 picks one from the
		// gallery (request 2), 2 cancels.
		if (which == 0) {
			activity.saveDraft();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no cameraPhotoPath, the camera gets no EXTRA_OUTPUT, so it returns its picture
			// in the result data instead of writing it to a chosen file.
			if (ToastUtil.cameraPhotoPath != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ToastUtil.cameraPhotoPath)));
			}
			activity.startActivityForResult(intent, 1);
		} else if (which == 1) {
			activity.saveDraft();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 2);
		}
	}
}
