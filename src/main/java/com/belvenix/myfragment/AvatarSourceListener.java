/*
 * Handles the choice made in the avatar source dialog by starting the camera or the gallery for
 * the user centre fragment, which gets the picture back through onActivityResult by request code.
 */
package com.belvenix.myfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvenix.util.ToastUtil;

import java.io.File;

class AvatarSourceListener implements DialogInterface.OnClickListener {
	final UserCenterFragment fragment;

	AvatarSourceListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 takes a photo into ToastUtil.cameraPhotoPath (request 1), 1 picks one from the
		// gallery (request 2), 2 cancels. Both results are cropped (request 3).
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to this file instead of returning it in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ToastUtil.cameraPhotoPath)));
			// Started from the fragment so that the result comes back to the fragment's
			// onActivityResult.
			fragment.startActivityForResult(intent, 1);
		} else if (which == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			fragment.startActivityForResult(intent, 2);
		} else {
			dialog.dismiss();
		}
	}
}
