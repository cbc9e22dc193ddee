package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindlePicDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity activity;

	AgainstSwindlePicDeleteListener(AgainstSwindleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout layout_parent = (FrameLayout) v.getTag();
		activity.pictureLayout.removeView(layout_parent);
		// The tag is a base name without extension.
		String path = (String) layout_parent.getTag();
		// For base name "a": draftDir + "a.jpg" and draftDir + "s_a.jpg"; both copies are deleted.
		String file_path = activity.draftDir + path + ".jpg";
		String s_file_path = activity.draftDir + "s_" + path + ".jpg";
		ToastUtil.deleteFile(file_path);
		ToastUtil.deleteFile(s_file_path);
	}
}
